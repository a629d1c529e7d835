package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalriren.app.R;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.util.MapUtils;
import com.jalriren.app.util.PrefsHelper;

import org.json.JSONObject;

/**
 * Electronic fence details on a Google map (the variant used when AppUtils.shouldShowAds()): a
 * tap on the map sets the fence centre, the circle shows the alert range chosen on
 * ElectronicFenceActivity (application.fenceRadius, in km). Saving uploads the fence switched
 * on, stores the centre in the session, sets the "&lt;device&gt;_electronic_fence" preference
 * and returns "range" (metres) with RESULT_OK.
 */
public class EleFenceDetailsGMActivity extends BaseFragmentActivity
        implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap map;
    private LatLng center;
    private int range;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ele_fence_details_gm;
    }

    @Override
    protected void initViews() {
        range = getIntent().getIntExtra("range", 0);
        if (application.fenceRadius > 0) {
            range = (int) (application.fenceRadius * 1000);
        }
        ((TextView) findViewById(R.id.title_txt)).setText(R.string.fence_details);
        Button saveButton = (Button) findViewById(R.id.right_img);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fence_map);
        if (mapFragment != null) mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showFence(latLng);
            }
        });
        double[] start = EleFenceDetailsActivity.startCenter(application);
        if (start != null) {
            showFence(new LatLng(start[0], start[1]));
        }
    }

    private void showFence(LatLng latLng) {
        center = latLng;
        map.clear();
        map.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_location)));
        map.addCircle(MapUtils.buildCircleOptions(this, latLng, range, R.color.fence_stroke, R.color.fence_fill));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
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
        final String device = application.getCurrentUser() != null ? application.getCurrentUser().getUsername() : "";
        showLoadingDialog(getString(R.string.processing));
        EleFenceDetailsActivity.uploadFence(this, application.userSession.getFullPhone(this), device, x, y, range,
                new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int code, String msg) {
                dismissLoadingDialog();
                if (code != 0) {
                    showToast(msg);
                    return;
                }
                application.userSession.setCoordinates(x, y);
                PrefsHelper.getInstance(EleFenceDetailsGMActivity.this).putBoolean(device + "_electronic_fence", true);
                Intent data = new Intent();
                data.putExtra("range", range);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
