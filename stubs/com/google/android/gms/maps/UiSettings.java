// Stand-in for the Google Maps SDK's UI settings.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    /** For tests. */
    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    /** For tests. */
    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
