/*
 * Loads a device's location track from the server and drops points that lie within 250 m of the
 * last kept one. It then resolves an address title for each kept point one at a time, before
 * drawing every marker and showing the playback controls. positions holds the parsed records,
 * while ends holds the kept ones. ends and points share indices, and titleMap holds each point's
 * title. Playback runs a Timer whose ticks post to the main thread, stepping playIndex through
 * points once per second. The previous and next buttons step manually and stop playback first.
 * Handler messages 101–103 switch the buttons between the playing, paused and per-position states.
 */
package com.jalriren.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;
import com.jalriren.app.R;
import com.jalriren.app.dao.LocationDao;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.MapUtils;
import com.jalriren.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationTrack4GMActivity extends BaseFragmentActivity implements
        View.OnClickListener,
        Handler.Callback, OnMapReadyCallback {

    private LocationDao dao;
    /**
     * Every record from the last response in server order, except those with an empty x or y.
     */
    private ArrayList<PositionEntity> positions = new ArrayList<PositionEntity>();
    /**
     * Records kept by filterPoints. Index i here matches index i in points.
     */
    private ArrayList<PositionEntity> ends = new ArrayList<PositionEntity>();
    /**
     * Keyed by LatLng, so two kept points with identical coordinates would share one title.
     */
    private HashMap<LatLng, String> titleMap = new HashMap<>();
    private List<LatLng> points = new ArrayList<LatLng>();

    private GoogleMap map;
    private Marker currentMarker;

    private Timer playTimer;
    private TimerTask playTimerTask;
    /**
     * Index of the next point playback will show. The previous and next buttons also step from it.
     */
    private int playIndex = 0;
    private boolean isPlaying = false;
    private LinearLayout controlPanel;
    private BitmapDescriptor iconPosition;
    private ImageButton btnPrevious;
    private ImageButton btnPlay;
    private ImageButton btnNext;
    private Handler handler;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());
    private Date date = new Date();
    /**
     * Stays at -1 until the first resolution starts, then walks 0 to ends.size() - 1.
     */
    private int locationIndex = -1;

    /**
     * Resolves the title for one point, then continues through showMarkerTitle to the next. Each
     * step waits for the previous callback, and this keeps the shared date field valid between
     * being set here and formatted there. A track with no kept point closes the loading dialog
     * with the no-information tip.
     */
    private void showCurrentLocation() {
        final int size = ends.size();
        if (size == 0) {
            dismissLoadingDialog();
            showToast(getString(R.string.tip_noInfo));
            return;
        }
        if (locationIndex < 0) locationIndex = 0;
        final PositionEntity entity = ends.get(locationIndex);
        String address = "";
        address = entity.getAddress();
        final LatLng latLng = points.get(locationIndex);
        // The id holds the record time in milliseconds, because parseExtent multiplies the server
        // seconds by 1000.
        date.setTime(entity.getId());
        if (StringUtils.isEmpty(address)) {
            // A resolved address is saved through the dao, so filterPoints can later read it back
            // with queryAddress.
            MapUtils.reverseGeocode(this, latLng,
                    new MapUtils.AddressCallback() {
                        @Override
                        public void onAddress(String address) {
                            if (!TextUtils.isEmpty(address)) {
                                entity.setAddress(address);
                                dao.saveLocation(entity);
                            }
                            showMarkerTitle(size, latLng, address);
                        }
                    }
            );
        } else {
            showMarkerTitle(size, latLng, address);
        }
    }


    /**
     * An empty address gives the unknown tip without a date. With size 3, indices 0 and 1 recurse,
     * and index 2 satisfies 2 >= 2 and draws all markers.
     */
    private void showMarkerTitle(int size, LatLng latLng, String address) {
        String title = TextUtils.isEmpty(address) ? getString(R.string.tip_unknow) :
                (address + "\n" + dateFormat.format(date));
        titleMap.put(latLng, title);
        if (locationIndex >= size - 1) {
            dismissLoadingDialog();
            controlPanel.setVisibility(View.VISIBLE);
            addAllMarkers();
        } else {
            locationIndex++;
            showCurrentLocation();
        }
    }

    private void showPoint(LatLng latLng) {
        // Points missing from titleMap give a null title.
        String title = titleMap.get(latLng);
        showMarker(latLng, title);
    }

    private void showMarker(LatLng latLng, String address) {
        // Message 103 updates the previous and next buttons for the current playIndex before the
        // marker moves.
        handler.sendEmptyMessage(103);
        if (currentMarker != null) {
            currentMarker.remove();
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 19));
        currentMarker = map.addMarker(new MarkerOptions().position(latLng).title(address).icon(iconPosition));
        // Z index 10 keeps the moving marker above the plain track icons.
        currentMarker.setZIndex(10);
        currentMarker.showInfoWindow();
    }

    /**
     * Converts server seconds to milliseconds, so a time of 1000 becomes an id of 1000000. One try
     * wraps the whole loop, so a missing x or y key stops parsing at that record. A null array
     * does the same. In both cases positions keeps whatever was parsed before.
     */
    private void parseExtent(JSONArray json) {

        try {
            positions.clear();
            for (int i = 0; i < json.length(); i++) {
                JSONObject array = json.getJSONObject(i);
                PositionEntity pe = new PositionEntity();
                if (array.getString("x").equals("") || array.getString("y").equals("")) {
                    continue;
                } else {
                    pe.setId(array.optLong("time") * 1000);
                    pe.setX(array.optDouble("x"));
                    pe.setY(array.optDouble("y"));
                }

                positions.add(pe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_track;
    }

    @Override
    protected void initViews() {
        dao = LocationDao.getInstance(this);
        // Created before loadTrackData, because the response path sends messages through it.
        handler = new Handler(this);
        iconPosition = BitmapDescriptorFactory.fromResource(R.drawable.ic_aim);
        findViews();
        bindClickListeners();
        // The map is requested asynchronously in findViews, and the track request starts after it.
        loadTrackData();
    }

    protected void bindClickListeners() {
        btnPrevious.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    protected void findViews() {
        TextView titleTxtView = (TextView) findViewById(R.id.title);
        titleTxtView.setText(getString(R.string.track));
        ImageButton menuImgBtn = (ImageButton) findViewById(R.id.menu_image_btn);
        menuImgBtn.setImageResource(R.drawable.btn_list);
        menuImgBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.rightLayout).setVisibility(View.GONE);

        controlPanel = (LinearLayout) findViewById(R.id.controlPanel);
        btnPrevious = (ImageButton) findViewById(R.id.btn_previous);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        btnNext = (ImageButton) findViewById(R.id.btn_next);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.id_map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    protected void loadTrackData() {
        if (application.getCurrentUser() == null) {
            return;
        }
        showLoadingDialog(getString(R.string.str_loadingRoute));
        final String userName = application.userSession.getFullPhone(this);
        final String imei = application.getCurrentUser().getUsername();

        PostRequest request =
                (PostRequest) RequestFactory.createPostRequest();
        // The username is sent as the "imei" parameter.
        request.setUrl("https://api.example/user/xylog.php");
        request.addParam("user", userName);
        request.addParam("imei", imei);
        request.addParam("udid", DeviceUtils.getUdid(this));
        request.setContext(this);

        request.build().execute(
                new ResponseCallback() {
                    @Override
                    public void onResponse(JSONObject json, int responseCode, String msg) {
                        // A successful response without "xylist" ends loading with a message,
                        // as a failed one does.
                        if (responseCode == 0 && json.has("xylist")) {
                            parseExtent(json.optJSONArray("xylist"));
                            filterPoints();
                            showCurrentLocation();
                        } else {
                            dismissLoadingDialog();
                            showToast(!StringUtils.isEmpty(msg) ? msg : getString(R.string.tip_noInfo));
                        }
                    }
                }
        );
    }

    @Override
    @SuppressLint("NewApi")
    public boolean handleMessage(Message msg) {
        // 101 is the paused look, with previous and next enabled. 102 is the playing look, with
        // both disabled. 103 adjusts them for playIndex.
        switch (msg.what) {
            case 100:
                controlPanel.setVisibility(View.VISIBLE);
                break;
            case 101:
                btnPlay.setBackgroundResource(R.drawable.icon_foot_bg_play);
                btnPrevious.setAlpha(1);
                btnNext.setAlpha(1);
                btnPrevious.setEnabled(true);
                btnNext.setEnabled(true);
                break;
            case 102:
                btnPlay.setBackgroundResource(R.drawable.icon_foot_bg_stop);
                btnPrevious.setAlpha(0.5f);
                btnNext.setAlpha(0.5f);
                btnPrevious.setEnabled(false);
                btnNext.setEnabled(false);
                break;
            case 103:
                // Only the button at the reached end is disabled. With a single point, playIndex 0
                // disables previous and leaves next alone.
                if (playIndex == 0) {
                    btnPrevious.setAlpha(0.5f);
                    btnPrevious.setEnabled(false);
                } else if (playIndex == points.size() - 1) {
                    btnNext.setAlpha(0.5f);
                    btnNext.setEnabled(false);
                } else {
                    btnPrevious.setAlpha(1);
                    btnNext.setAlpha(1);
                    btnPrevious.setEnabled(true);
                    btnNext.setEnabled(true);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            PositionEntity positionEntity = (PositionEntity) data.getSerializableExtra("positionInfo");
            LatLng latLng = new LatLng(positionEntity.getX(), positionEntity.getY());
            // Formats a new Date from the chosen record rather than the shared date field.
            showMarker(latLng, positionEntity.getAddress() + "\n" +
                    dateFormat.format(new Date(positionEntity.getId())));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftTitleTxt:
                finish();
                break;
            case R.id.menu_image_btn: {
                Intent intent = new Intent();
                intent.setClass(this, ShowPositionListActivity.class);
                startActivityForResult(intent, 1000);
                break;
            }

            case R.id.btn_play:
                // One Timer is reused for every playback. Stopping cancels only the task.
                if (playTimer == null) {
                    playTimer = new Timer();
                }
                // stop tracking
                if (isPlaying) {
                    handler.sendEmptyMessage(101);
                    if (playTimerTask != null) {
                        playTimerTask.cancel();
                    }
                    isPlaying = false;
                } else { // start tracking
                    handler.sendEmptyMessage(102);

                    // Every playback restarts from the first point.
                    playIndex = 0;
                    playTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Each tick moves the map on the main thread, as the buttons do; one
                            // queued before a stop or the screen's end is dropped.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPlaying || isDestroyed()) {
                                        return;
                                    }
                                    // With three points, ticks at 0, 1 and 2 s show indices 0, 1
                                    // and 2. The tick at 3 s finds playIndex 3 and sets it back to
                                    // 2, so next is disabled.
                                    if (playIndex < points.size()) {
                                        showPoint(points.get(playIndex++));
                                    } else {
                                        handler.sendEmptyMessage(101);
                                        playIndex = points.size() - 1; // if locus playing is finished, reset button controls
                                        isPlaying = false;
                                        // cancel() resolves to the enclosing TimerTask, which
                                        // stops further ticks.
                                        cancel();
                                    }
                                }
                            });
                        }
                    };
                    // The first tick runs at once, then one runs every 1000 ms.
                    playTimer.schedule(playTimerTask, 0, 1000);
                    // The first tick is posted to the main thread, so it runs after this click
                    // handler returns and already sees true.
                    isPlaying = true;
                }
                break;
            case R.id.btn_previous:
                // Playback is stopped before stepping back, so the timer cannot move the marker
                // again afterwards.
                if (playIndex > 0) {
                    btnNext.setAlpha(1);
                    btnNext.setEnabled(true);
                    if (playTimerTask != null && isPlaying) {
                        handler.sendEmptyMessage(101);
                        playTimerTask.cancel();
                        isPlaying = false;
                    }
                    showPoint(points.get(--playIndex));
                } else if (playIndex == 0) {
                    btnPrevious.setAlpha(0.5f);
                    btnPrevious.setEnabled(false);
                }
                break;
            case R.id.btn_next:
                // Next is bounded by the last index of points.
                if (playIndex < points.size() - 1) {
                    btnPrevious.setAlpha(1);
                    btnPrevious.setEnabled(true);
                    if (playTimerTask != null && isPlaying) {
                        handler.sendEmptyMessage(101);
                        playTimerTask.cancel();
                        isPlaying = false;
                    }
                    showPoint(points.get(++playIndex));
                } else if (playIndex == points.size() - 1) {
                    btnNext.setAlpha(0.5f);
                    btnNext.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentMarker != null) {
            currentMarker.remove();
        }
        if (handler != null) {
            // Queued messages are dropped before the handler is nulled. The tick's isDestroyed
            // check keeps a late tick away from the null handler.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        if (playTimerTask != null) {
            playTimerTask.cancel();
        }
    }

    /**
     * Created on first use and reused for every info window.
     */
    private TextView infoTextView;

    /**
     * For each point, adds a background icon plus a titled marker. currentMarker is replaced on
     * every pass, so only the last point keeps its titled marker and the camera ends there. While
     * playIndex is still 0, message 103 then disables previous.
     */
    private void addAllMarkers() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            String title = titleMap.get(point);
            View bgView = inflater.inflate(R.layout.map_icon_bg, null);
            View contentView = inflater.inflate(R.layout.map_marker, null);
            TextView infoView = (TextView) contentView.findViewById(R.id.tv_position_info);
            infoView.setText(title);
            try {
                map.addMarker(MapUtils.buildMarkerFromView(point, bgView));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentMarker != null) {
                currentMarker.remove();
            }
            try {
                currentMarker = map.addMarker(MapUtils.buildMarkerFromView(point, contentView));
                currentMarker.setZIndex(99);
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 19));
        }
        handler.sendEmptyMessage(103);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        googleMap.setIndoorEnabled(false);
        map = googleMap;
        // A custom window is needed to show the multi-line titles built from address and date.
        map.setInfoWindowAdapter(createInfoWindowAdapter());
    }

    private GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
        return new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                if (infoTextView == null) {
                    infoTextView = new TextView(LocationTrack4GMActivity.this);
                    infoTextView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    infoTextView.setBackgroundResource(R.drawable.tip_bg_dark);
                    infoTextView.setTextColor(getResources().getColor(
                            R.color.default_title_color));
                    infoTextView.setTextSize(14);
                }

                if (marker == null) {
                    // A null return lets the map fall back to getInfoContents and its default
                    // frame.
                    return null;
                }
                String text = marker.getTitle();
                infoTextView.setText(text);
                return infoTextView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null here means the default contents are used whenever getInfoWindow
                // returns null.
                return null;
            }
        };
    }

    /**
     * filter points less than 250 meters
     */
    private void filterPoints() {
        points.clear();
        ends.clear();
        int size = 250;
        for (int i = 0; i < positions.size(); i++) {
            LatLng point = new LatLng(positions.get(i).getX(), positions.get(i).getY());
            // A record is kept if it is the first, the last, or more than 250 m from the last kept
            // point. A, B (100 m from A), C (400 m from A) and D (50 m from C, last) keep A, C and
            // D.
            if (points.size() > 0 && i < positions.size() - 1
                    && MapUtils.distanceBetween(points.get(points.size() - 1), point) <= size) {
                // is too close to previous one
                continue;
            }
            points.add(point);
            // Only kept records get their stored address looked up.
            positions.get(i).setAddress(dao.queryAddress(positions.get(i)));
            ends.add(positions.get(i));
        }
    }

    @Override
    public void onPause() {
        // The analytics page end here pairs with the page start in onResume.
        MobclickAgent.onPageEnd(LocationTrack4GMActivity.class.getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(LocationTrack4GMActivity.class.getName());
        super.onResume();
    }

}
