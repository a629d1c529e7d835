// Stand-in for the Google Maps SDK's map controller: draws nothing, keeps the markers, circles, camera and settings set on it.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private CameraUpdate camera;
    private boolean indoorEnabled = true;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener clickListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Marker.Host() {
            @Override
            public void remove(Marker m) {
                markers.remove(m);
            }

            @Override
            public View infoWindow(Marker m) {
                return infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(m);
            }
        });
        markers.add(marker);
        return marker;
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** For tests: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** For tests: the circles now on the map. */
    public List<CircleOptions> getCircles() {
        return new ArrayList<CircleOptions>(circles);
    }

    /** For tests: a tap on the map at latLng. */
    public void performMapClick(LatLng latLng) {
        if (clickListener != null) {
            clickListener.onMapClick(latLng);
        }
    }

    /** For tests: the last camera move, or null. */
    public CameraUpdate getCameraUpdate() {
        return camera;
    }

    /** For tests. */
    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }
}
