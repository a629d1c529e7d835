// Stand-in for the Baidu Map SDK's marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final BaiduMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private int zIndex;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    public void remove() {
        map.remove(this);
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /** For tests. */
    public LatLng getPosition() {
        return position;
    }

    /** For tests. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** For tests. */
    public int getZIndex() {
        return zIndex;
    }
}
