package com.jalriren.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PositionEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Electronic fence details on a Baidu map: a tap on the map sets the fence centre, the circle
 * shows the alert range chosen on ElectronicFenceActivity (app.fenceRadius, in km). Saving
 * uploads the fence switched on, stores the centre in the session, sets the
 * "&lt;device&gt;_electronic_fence" preference and returns "range" (metres) with RESULT_OK.
 */
public class EleFenceDetailsActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private LatLng center;
    private int range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ele_fence_details);
        range = getIntent().getIntExtra("range", 0);
        if (app.fenceRadius > 0) {
            range = (int) (app.fenceRadius * 1000);
        }
        ((TextView) findViewById(R.id.title_txt)).setText(R.string.fence_details);
        Button saveButton = (Button) findViewById(R.id.right_img);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        ((ImageView) findViewById(R.id.back_img)).setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.fence_map_view);
        mapView.onCreate(this, savedInstanceState);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showFence(latLng);
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });
        double[] start = startCenter(app);
        if (start != null) {
            showFence(new LatLng(start[0], start[1]));
        }
    }

    /** The stored fence centre, else the device's last position, else the phone's location. */
    static double[] startCenter(BaseApplication app) {
        double[] coordinates = app.userSession.getCoordinates();
        if (coordinates[0] != 0 || coordinates[1] != 0) {
            return coordinates;
        }
        OldPersonInfo device = app.getCurrentUser();
        PositionEntity position = device != null ? device.getPosition() : null;
        if (position != null) {
            return new double[]{position.getX(), position.getY()};
        }
        BDLocation location = app.userSession.getLocation();
        if (location != null) {
            return new double[]{location.getLatitude(), location.getLongitude()};
        }
        return null;
    }

    private void showFence(LatLng latLng) {
        center = latLng;
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_location)));
        baiduMap.addOverlay(new CircleOptions().center(latLng).radius(range)
                .fillColor(getResources().getColor(R.color.fence_fill)));
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 15.0f));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.right_img) {
            if (center == null) {
                showToast(R.string.select_fence_center);
                return;
            }
            saveFence(center.latitude, center.longitude);
        }
    }

    private void saveFence(final double x, final double y) {
        final String device = app.getCurrentUser() != null ? app.getCurrentUser().getUsername() : "";
        showLoading(getString(R.string.processing));
        uploadFence(this, app.userSession.getFullPhone(this), device, x, y, range, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String msg) {
                dismissLoading();
                if (code != 0) {
                    showToastText(msg);
                    return;
                }
                app.userSession.setCoordinates(x, y);
                prefs.putBoolean(device + "_electronic_fence", true);
                Intent data = new Intent();
                data.putExtra("range", range);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Uploads the fence as the fence screens save it: fence 1 switched on at (x, y) with the range in
     * metres, fences 2 and 3 off.
     */
    static void uploadFence(Activity context, String user, String device, double x, double y, int range,
                            ResponseCallback callback) {
        JSONObject option = new JSONObject();
        try {
            JSONObject fence = new JSONObject();
            fence.put("x", x);
            fence.put("y", y);
            fence.put("status", 1);
            fence.put("range", range);
            option.put("1", fence);
            option.put("2", new JSONObject().put("status", 0));
            option.put("3", new JSONObject().put("status", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = RequestFactory.createPostRequest();
        request.setUrl("https://api.watchcare.example/user/upload_ios.php");
        PostRequest httpRequest = (PostRequest) request;
        httpRequest.addParam("user", user);
        httpRequest.addParam("imei", device);
        httpRequest.addParam("option", option.toString());
        httpRequest.setContext(context);
        httpRequest.build().execute(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
