// Stand-in for the Google Maps SDK's camera move (centre and zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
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
