/*
 * Shows the user's location history from the server on a Baidu map and lets the user step or
 * auto-play through it. onCreate sets up the map, geocoder and handler, then requestPositions
 * posts to the server. loadPositions parses the reply, and processPositions thins the points and
 * fills addresses from the local cache. Any missing address goes to the reverse geocoder one at a
 * time, and its callback resumes the walk. Once every kept point has an address, showAllMarkers
 * draws them and message 100 reveals the prev/play/next bar. The shared index field is both the
 * geocoding cursor and the playback cursor, and handleMessage reads it to enable or dim the
 * buttons.
 */
package com.jalriren.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalriren.app.R;
import com.jalriren.app.dao.LocationDao;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.ResponseCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.Logger2;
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

@SuppressLint("NewApi")
public class ShowFootprintsMapActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener,
		Handler.Callback {

	private ImageButton	btnNext;
	private ImageButton	btnPlay;
	private ImageButton	btnPrev;

	private BaiduMap		baiduMap;
	private MapView		mapView		= null;
	private GeoCoder		geoCoder	= null;

	/**
	 * Parsed entries in server order; loadPositions refills this list and processPositions reads
	 * it.
	 */
	private ArrayList<PositionEntity>	positions		= new ArrayList<PositionEntity>();
	/**
	 * Kept entries, parallel to points because both lists are appended together, so the same index
	 * names one footprint and its map coordinate.
	 */
	private ArrayList<PositionEntity>	footprints	= new ArrayList<PositionEntity>();

	/**
	 * Marker text for each map coordinate: the address, a newline, then the formatted time.
	 */
	private HashMap<LatLng, String>	addresses		= new HashMap<LatLng, String>();

	private List<LatLng>			points		= new ArrayList<LatLng>();

	private Marker					marker;

	/**
	 * Cursor shared by the geocoding walk, the prev/next buttons and playback; handleMessage case
	 * 103 reads it.
	 */
	private int						index			= 0;
	/**
	 * True from scheduling playTask until a stop; each queued tick checks it before drawing.
	 */
	private boolean					playing		= false;
	private Handler					handler;
	private Timer						timer;
	private TimerTask					playTask;
	private LinearLayout				controlLayout;

	private LayoutInflater			inflater;

	private LocationDao				addressCache;
	/**
	 * Formats the millisecond ids, which hold the server time in seconds multiplied by 1000.
	 */
	private SimpleDateFormat			dateFormat	= new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());

	/**
	 * Replaces the single info bubble with one for latlng and zooms to level 15. When address is
	 * empty, the text cached in addresses is used instead. The queued message 103 sees index as
	 * the caller has already changed it.
	 */
	private void showMarker(LatLng latlng, String address) {
		handler.sendEmptyMessage(103);

		if (marker != null) {
			marker.remove();
		}

		// 自定义View
		View markerView = inflater.inflate(R.layout.markerinfo, null);
		TextView addressTxt = (TextView) markerView.findViewById(R.id.address);
		addressTxt.setText(TextUtils.isEmpty(address) ? addresses.get(latlng) : address);

		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerView);
		MarkerOptions oo = new MarkerOptions().position(latlng).icon(markerIcon);

		try {
			marker = (Marker) baiduMap.addOverlay(oo);
			// Lifts the bubble over overlays with a lower z-index.
			marker.setZIndex(99);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 15.0f));
	}

	/**
	 * Rebuilds positions from the server array, then thins it. An entry whose x or y is an empty
	 * string is skipped. A missing key makes getString throw, which abandons the whole load and
	 * only dismisses the loading view.
	 */
	private void loadPositions(JSONArray jsonArray) {
		try {
			positions.clear();

			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject object = jsonArray.getJSONObject(j);

				PositionEntity position = new PositionEntity();

				if (object.getString("x").equals("") || object.getString("y").equals("")) {
					continue;
				}

				// Server time is in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, e.g. 90 becomes 90000.
				position.setId(object.optLong("time") * 1000);

				position.setX(object.optDouble("x"));
				position.setY(object.optDouble("y"));

				positions.add(position);
			}

			processPositions();
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
		}
	}

	/**
	 * Converts each GPS fix to map coordinates and decides which to keep. For example, fixes at 0,
	 * 100 and 400 m followed by an end fix keep the first, third and fourth. Kept entries take
	 * their cached address, and the second loop then resolves any that are missing.
	 */
	private void processPositions() {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		for (int i = 0; i < positions.size(); i++) {
			converter.coord(new LatLng(positions.get(i).getX(), positions.get(i).getY()));

			// 中间的点与上一个足迹点相距超过250米才保留
			if (points.size() > 0 && i < positions.size() - 1) {
				if (DistanceUtil.getDistance(points.get(points.size() - 1), converter.convert()) > 250) {
					points.add(converter.convert());

					positions.get(i).setAddress(addressCache.queryAddress(positions.get(i)));
					footprints.add(positions.get(i));
				}
			} else {
				// Reached for the first fix, when points is empty, and for the last fix, so both
				// ends are kept whatever their distance.
				points.add(converter.convert());

				positions.get(i).setAddress(addressCache.queryAddress(positions.get(i)));
				footprints.add(positions.get(i));
			}
		}

		// The dialog stays up until the last kept point has an address or a geocode fails.
		showProgressDialog(getText(R.string.address_geocoding).toString());
		if (footprints.isEmpty()) {
			dismissLoading();
		}

		// Walks the kept entries in order. The first one without a cached address starts one
		// reverse geocode and stops the loop, leaving index on it so onGetReverseGeoCodeResult can
		// resume there. If every address is cached, reaching the last index draws everything and
		// shows the controls.
		for (int i = 0; i < footprints.size(); i++) {
			index = i;

			String address = footprints.get(i).getAddress();
			if (StringUtils.isEmpty(address)) {
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(points.get(i)));
				break;
			} else {
				addresses.put(
					points.get(i),
					address + "\n" + dateFormat.format(new Date(footprints.get(i).getId())));

				if (index == points.size() - 1) {
					dismissLoading();

					showAllMarkers();

					handler.sendEmptyMessage(100);
				}
			}
		}
	}

	/**
	 * Draws a pin at every kept point and moves the single info bubble along them, so only the
	 * last point keeps a bubble. The final animation targets the last point at zoom 19, and
	 * message 103 then sets the buttons from index.
	 */
	private void showAllMarkers() {
		for (int i = 0; i < points.size(); i++) {
			LatLng point = points.get(i);

			String address = addresses.get(point);

			// 自定义View
			View markerContainer = inflater.inflate(R.layout.marker, null);
			View markerView = inflater.inflate(R.layout.markerinfo, null);

			TextView addressTxt = (TextView) markerView.findViewById(R.id.address);
			addressTxt.setText(address);

			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerContainer);
			BitmapDescriptor infoIcon = BitmapDescriptorFactory.fromView(markerView);

			MarkerOptions oo = new MarkerOptions().position(point).icon(markerIcon);
			MarkerOptions infoOptions = new MarkerOptions().position(point).icon(infoIcon);

			try {
				baiduMap.addOverlay(oo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (marker != null) {
				marker.remove();
			}

			try {
				marker = (Marker) baiduMap.addOverlay(infoOptions);
				marker.setZIndex(99);
			} catch (Exception e) {
				e.printStackTrace();
			}

			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 19.0f));
		}

		handler.sendEmptyMessage(103);
	}

	@Override
	protected void bindListeners() {
		// Needs geoCoder to exist already; onCreate builds it before calling bindListeners.
		geoCoder.setOnGetGeoCodeResultListener(this);

		btnPrev.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title)).setText(getString(R.string.my_footprints));
		ImageButton btnList = (ImageButton) findViewById(R.id.btn_other);
		btnList.setImageResource(R.drawable.ic_list);
		btnList.setVisibility(View.VISIBLE);

		findViewById(R.id.btn_map).setVisibility(View.GONE);

		controlLayout = (LinearLayout) findViewById(R.id.ch_layout);
		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
	}

	/**
	 * Posts the account phone, username and device id, and does nothing when no user is logged in.
	 * A reply with code 0 and an xylist array goes to loadPositions; anything else shows the
	 * server message or a generic error.
	 */
	protected void requestPositions() {
		if (app.getCurrentUser() == null) return;

		showLoading(getString(R.string.msg_wait));

		String user = app.userSession.getFullPhone(this);

		String imei = app.getCurrentUser().getUsername();

		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl("https://app.example/user/xylog.php");
		PostRequest postRequest = (PostRequest) request;
		postRequest.addParam("user", user);
		postRequest.addParam("imei", imei);
		postRequest.addParam("udid", DeviceUtils.getUdid(this));
		postRequest.setTag(this);
		postRequest.build().execute(new ResponseCallback() {

			@Override
			public void onResponse(JSONObject json, int code, String errmsg) {
				dismissLoading();

				if (code == 0) {
					if (json.has("xylist")) {
						loadPositions(json.optJSONArray("xylist"));

						return;
					}
				}

				showToastText(StringUtils.isEmpty(errmsg) ? getString(R.string.err_api) : errmsg);
			}
		});
	}

	/**
	 * Applies button states on the main thread. Message 100 shows the control bar and 101 restores
	 * the stopped look. Message 102 dims and disables prev and next during playback, and 103 sets
	 * them from index.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case 100:

				controlLayout.setVisibility(View.VISIBLE);

				break;

			case 101: // 停止播放

				btnPlay.setBackgroundResource(R.drawable.ch_play);
				btnPrev.setAlpha(1.0f);
				btnNext.setAlpha(1.0f);
				btnPrev.setEnabled(true);
				btnNext.setEnabled(true);

				break;

			case 102: // 开始播放

				btnPlay.setBackgroundResource(R.drawable.ch_pause);
				btnPrev.setAlpha(0.5f);
				btnNext.setAlpha(0.5f);
				btnPrev.setEnabled(false);
				btnNext.setEnabled(false);

				break;

			case 103:

				// At index 0 only prev is dimmed and next keeps its state; at the last index only
				// next is dimmed.
				if (index == 0) {
					btnPrev.setAlpha(0.5f);
					btnPrev.setEnabled(false);
				} else if (index == points.size() - 1) {
					btnNext.setAlpha(0.5f);
					btnNext.setEnabled(false);
				} else {
					btnPrev.setAlpha(1.0f);
					btnNext.setAlpha(1.0f);
					btnPrev.setEnabled(true);
					btnNext.setEnabled(true);

				}

				break;

		}

		return false;
	}

	/**
	 * Handles the list screen opened with request 1000 by putting the bubble on the chosen entry.
	 * Its coordinates are converted as COMMON or GPS according to the user's commonCoord flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			PositionEntity position = (PositionEntity) data.getSerializableExtra("positionInfo");
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(app.getCurrentUser().commonCoord ? CoordinateConverter.CoordType.COMMON : CoordinateConverter.CoordType.GPS);
			converter.coord(new LatLng(position.getX(), position.getY()));

			showMarker(
				converter.convert(),
				position.getAddress() + "\n" + dateFormat.format(new Date(position.getId())));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_other: {
				Intent intent = new Intent();
				intent.setClass(this, ShowPositionListActivity.class);
				startActivityForResult(intent, 1000);
				break;
			}
			case R.id.btn_prev:

				// Stepping back first stops any running playback, then moves index down one; at 0
				// it only dims prev.
				if (index > 0) {
					btnNext.setAlpha(1.0f);
					btnNext.setEnabled(true);

					if (playTask != null && playing) {
						handler.sendEmptyMessage(101);

						playTask.cancel();

						playing = false;
					}

					showMarker(points.get(--index), null);
				} else if (index == 0) {
					btnPrev.setAlpha(0.5f);
					btnPrev.setEnabled(false);
				}

				break;
			case R.id.btn_play:

				// Created on the first play and reused afterwards; onDestroy cancels it.
				if (timer == null) {
					timer = new Timer();
				}

				if (playing) {
					handler.sendEmptyMessage(101);

					if (playTask != null) {
						playTask.cancel();
					}

					playing = false;
				} else {
					handler.sendEmptyMessage(102);

					// Playback always restarts from the first point.
					index = 0;

					playTask = new TimerTask() {

						@Override
						public void run() {
							// Each tick draws on the main thread, as the buttons do; one queued
							// before a stop or the screen's end is dropped.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!playing || isDestroyed()) {
										return;
									}

									// With 3 points, the ticks at 0, 1 and 2 s show points 0, 1
									// and 2. The tick at 3 s finds index equal to the size, sets
									// index back to the last point and stops.
									if (index < points.size()) {
										showMarker(points.get(index++), null);
									} else {
										handler.sendEmptyMessage(101);

										index = points.size() - 1;

										playing = false;

										cancel();
									}
								}
							});
						}
					};

					// The first tick runs at once, then one runs each second.
					timer.schedule(playTask, 0, 1000);

					playing = true;
				}

				break;

			case R.id.btn_next:

				// Mirror of prev: stops playback, then moves index up one; at the last point it
				// only dims next.
				if (index < points.size() - 1) {
					btnPrev.setAlpha(1.0f);
					btnPrev.setEnabled(true);

					if (playTask != null && playing) {
						handler.sendEmptyMessage(101);

						playTask.cancel();

						playing = false;
					}

					showMarker(points.get(++index), null);
				} else if (index == points.size() - 1) {
					btnNext.setAlpha(0.5f);
					btnNext.setEnabled(false);
				}

				break;

			default:
				break;
		}
	}

	/**
	 * The inflater, cache and handler are set before anything uses them, and the geocoder before
	 * bindListeners sets its listener. The request is sent last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map);

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		addressCache = LocationDao.getInstance(this);

		handler = new Handler(this);

		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(this, savedInstanceState);
		baiduMap = mapView.getMap();

		mapView.showZoomControls(false);

		geoCoder = GeoCoder.newInstance();

		initViews();
		bindListeners();

		requestPositions();
	}

	/**
	 * Stops the playback task and timer, then releases the map view and the geocoder.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (playTask != null) {
			playTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}

		if (mapView != null) {
			mapView.onDestroy();
		}

		if (geoCoder != null) {
			geoCoder.destroy();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * Stores the geocoded address at index, writes that footprint to the cache, and resumes the
	 * walk from there. The loop's first step is the entry just resolved, so it is recorded again
	 * rather than geocoded again. The next entry without an address starts the next request.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			String address;

			try {
				// Removes the province name from the full address; if reading the detail throws,
				// the full address is kept.
				address = result.getAddress().replace(result.getAddressDetail().province, "");
			} catch (Exception e) {
				address = result.getAddress();
			}

			Logger2.info(address);

			addresses.put(
				points.get(index),
				address + "\n" + dateFormat.format(new Date(footprints.get(index).getId())));

			footprints.get(index).setAddress(address);

			addressCache.saveLocation(footprints.get(index));

			if (index < points.size()) {
				for (int i = index, first = index; i < footprints.size(); i++) {
					index = i;

					String ad = footprints.get(i).getAddress();
					if (i != first && StringUtils.isEmpty(ad)) {
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(points.get(i)));
						break;
					} else {
						addresses.put(
							points.get(i),
							ad + "\n" + dateFormat.format(new Date(footprints.get(i).getId())));

						// index follows i here, so this runs once the walk reaches the last kept
						// point.
						if (index == points.size() - 1) {
							dismissLoading();

							showAllMarkers();

							handler.sendEmptyMessage(100);
						}
					}
				}
			}
		} else {
			// Any failed geocode ends the walk, and all points are drawn with whatever text
			// addresses holds.
			showToast(R.string.extractor_result_exception);
			dismissLoading();
			showAllMarkers();
			handler.sendEmptyMessage(100);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

}
