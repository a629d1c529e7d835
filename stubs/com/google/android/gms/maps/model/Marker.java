// Stand-in for the Google Maps SDK's marker: keeps its options, z-index and shown info window.
package com.google.android.gms.maps.model;

import android.view.View;

public class Marker {
    /** The map side of a marker (implemented by the stand-in GoogleMap). */
    public interface Host {
        void remove(Marker marker);

        View infoWindow(Marker marker);
    }

    private final MarkerOptions options;
    private final Host host;
    private float zIndex;
    private View infoWindow;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Host host) {
        this.options = options;
        this.host = host;
    }

    public void remove() {
        host.remove(this);
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        infoWindow = host.infoWindow(this);
    }

    public String getTitle() {
        return options.title;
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
    public float getZIndex() {
        return zIndex;
    }

    /** For tests: whether showInfoWindow was called. */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** For tests: the view the info window adapter gave when it was shown, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }
}
