// Stand-in for the Baidu Map SDK's marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final MarkerOptions options;
    private int zIndex;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
        this.options = options;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /** For tests. */
    public LatLng getPosition() {
        return options.position;
    }

    /** For tests. */
    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    /** For tests. */
    public int getZIndex() {
        return zIndex;
    }
}
