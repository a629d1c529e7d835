/*
 * Shows a position on a Google map with a marker titled by its street address, and lets the user
 * pick another position from ShowPositionListActivity. The map arrives asynchronously through
 * onMapReady, which sets up the map UI and starts the lookup. A background thread reverse-geocodes
 * the position into the shared address field, then posts showMarker to the main looper, which
 * centres the camera and adds the marker. A picked position (request code 1000) removes the old
 * marker and repeats the lookup.
 */
package com.jalriren.app.ui.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalriren.app.R;
import com.jalriren.app.ui.entity.PositionEntity;

import java.util.List;
import java.util.Locale;

public class GoogleMapActivity extends FragmentActivity
        implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap map;
    private Marker marker;
    /**
     * Current position, built from positionInfo's x as latitude and y as longitude; read by the
     * lookup thread and by showMarker.
     */
    private LatLng position;

    private PositionEntity positionInfo;

    private Handler mainHandler;
    /**
     * Written by the lookup thread and read by the posted runnable, so the marker title is
     * whatever the thread last set.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);

        // May be null; then onMapReady keeps the map but shows nothing.
        positionInfo = (PositionEntity) getIntent().getSerializableExtra("positionInfo");
        mainHandler = new Handler(getMainLooper());

        initViews();
        bindListeners();
    }

    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title_txt);
        title.setText(getString(R.string.google_map));

        ImageButton backButton = (ImageButton) findViewById(R.id.right_img);
        backButton.setBackgroundResource(R.drawable.icon_show_other);
        backButton.setVisibility(View.VISIBLE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is only called when the layout contains the fragment.
        if (mapFragment != null) mapFragment.getMapAsync(this);
    }

    protected void bindListeners() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map is stored before this check, so it is set even when there is no position.
        if (positionInfo == null) return;

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        googleMap.setIndoorEnabled(false);

        // x is taken as latitude and y as longitude.
        position = new LatLng(positionInfo.getX(), positionInfo.getY());

        reverseGeocode();
    }

    private void showMarker(String message) {
        // Zoom 14, centred on the position; this replaces any earlier camera.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
        marker = map.addMarker(new MarkerOptions()
                .position(position)
                .title(message)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_google_location)));
        // Opens the title bubble without a tap.
        marker.showInfoWindow();
    }

    /** Looks up the address of the position off the main thread, then shows the marker. */
    private void reverseGeocode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(GoogleMapActivity.this, Locale.getDefault());
                Address address;

                // Reset first, so a failed or empty lookup gives an empty title instead of the
                // previous address.
                GoogleMapActivity.this.address = "";
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            position.latitude, position.longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);

                        // Each missing part becomes empty. Example: with no address line and no
                        // country, a city alone gives ", City, ".
                        String address1 = address.getMaxAddressLineIndex() >= 0? address.getAddressLine(0) : "";
                        String city = address.getLocality() != null ? address.getLocality() : "";
                        String country = address.getCountryName() != null ? address.getCountryName() : "";

                        GoogleMapActivity.this.address = String.format("%s, %s, %s",
                                address1, city, country);
                    }

                    // Both the success path and the failure path show the marker on the main
                    // thread.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMarker(GoogleMapActivity.this.address);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception is printed, and the marker still appears with the empty title
                    // set above.
                    e.printStackTrace();
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMarker(GoogleMapActivity.this.address);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img: {
                Intent intent = new Intent();
                intent.setClass(this, ShowPositionListActivity.class);
                startActivityForResult(intent, 1000);
            }
            break;

            case R.id.back_img: {
                finish();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // The list screen returns the chosen position as a serializable extra.
                positionInfo = (PositionEntity) data.getSerializableExtra("positionInfo");

                onPositionChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Shows the position picked from the list in place of the shown one. */
    private void onPositionChanged() {
        // Removes the previous marker so only the new one stays on the map.
        if (marker != null) marker.remove();
        position = new LatLng(positionInfo.getX(), positionInfo.getY());
        reverseGeocode();
    }
}
