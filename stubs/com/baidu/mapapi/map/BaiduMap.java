// Stand-in for the Baidu Map SDK's map controller: keeps the markers on it and the last map status set.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatusUpdate status;

    BaiduMap() {
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update;
    }

    void remove(Marker marker) {
        markers.remove(marker);
    }

    /** For tests: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** For tests: the last status the map was moved to, or null. */
    public MapStatusUpdate getMapStatusUpdate() {
        return status;
    }
}
