package com.jalriren.app.ui.activity.fragment;

import android.content.Intent;

import com.jalriren.app.R;
import com.jalriren.app.ui.activity.GoogleMapActivity;
import com.jalriren.app.ui.activity.GoogleMapForJSActivity;
import com.jalriren.app.ui.activity.LocationTrack4GMActivity;
import com.jalriren.app.util.AppUtils;

/**
 * Home tab with Google maps (MainActivity uses it when AppUtils.shouldShowAds()): the device's
 * position on a Google map (the web map when Play services are missing) and its track, in place
 * of the footprint map.
 */
public class Home2GMFragment extends HomeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home2gm;
    }

    @Override
    protected void openMap(int id) {
        if (id == R.id.home_map) {
            Class<?> screen = AppUtils.isPlayServicesAvailable(activity) ? GoogleMapActivity.class : GoogleMapForJSActivity.class;
            startActivity(new Intent(activity, screen).putExtra("positionInfo", app.getCurrentUser().getPosition()));
        } else if (id == R.id.home_track) {
            startActivity(new Intent(activity, LocationTrack4GMActivity.class));
        }
    }
}
