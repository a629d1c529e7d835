// Stand-in for the Baidu Map SDK's overlay options base.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map);
}
