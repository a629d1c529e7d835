// Stand-in for the Baidu Map SDK's map status change (centre and zoom).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** For tests. */
    public LatLng getTarget() {
        return target;
    }

    /** For tests. */
    public float getZoom() {
        return zoom;
    }
}
