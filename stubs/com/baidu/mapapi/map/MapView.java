// Stand-in for the Baidu Map SDK's map view: draws nothing, keeps its map (markers, status) and life-cycle state for tests.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();
    private boolean zoomControlsShown = true;
    private String state = "new";

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        state = "created";
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void onDestroy() {
        state = "destroyed";
    }

    /** For tests: whether zoom controls were left on. */
    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    /** For tests: the last life-cycle call ("new", "created", "resumed", "paused", "destroyed"). */
    public String getState() {
        return state;
    }
}
