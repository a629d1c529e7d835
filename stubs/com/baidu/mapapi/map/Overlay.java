// Stand-in for the Baidu Map SDK's overlay: keeps the options it was made from.
package com.baidu.mapapi.map;

public class Overlay {
    private final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    /** For tests: the options this overlay was made from. */
    public OverlayOptions getOptions() {
        return options;
    }
}
