/*
 * Shows a device's recorded footprints on a map as a chain of labelled markers that can be stepped
 * through or played back. A position log is requested from the server, and loadPositions turns its
 * JSON records into PositionInfo objects. buildMarkers keeps the first point, the last point and
 * each point more than 250 m from the previous kept one. Missing addresses are filled by reverse
 * geocoding one point at a time, with each result in onGetReverseGeoCodeResult starting the next
 * request; once the last point has a label, every marker is drawn and the control bar appears. The
 * field index is shared by that geocoding chain, the previous, next and play buttons and the nav
 * update message, and markerPoints and keyPositions are parallel lists that it points into. A
 * point picked in the position list comes back through onActivityResult and is shown with its own
 * label.
 */
package com.jalriren.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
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
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalriren.app.BaseActivity;
import com.jalriren.app.R;
import com.jalriren.app.db.PositionStore;
import com.jalriren.app.entity.PositionInfo;
import com.jalriren.app.http.HttpUtil;
import com.jalriren.app.util.DeviceUtils;
import com.jalriren.app.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ShowFootprintsMapActivity extends BaseActivity implements Callback, OnClickListener, OnGetGeoCoderResultListener {

	private TextView titleView;
	private Button rightButton;
	private LinearLayout buttonLayout;
	private Button previousButton, playButton, nextButton;

	private MapView mapView = null;
	private BaiduMap baiduMap;
	private GeoCoder geoCoder = null;

	private Marker marker;
	private LayoutInflater inflater;

	/**
	 * Holds every record that has coordinates, in server order. keyPositions holds the kept subset
	 * and markerPoints holds their converted map points at the same indexes; addressByPoint maps
	 * each of those point objects to its "address\ntime" label.
	 */
	private ArrayList positions = new ArrayList();
	private ArrayList keyPositions = new ArrayList();
	private HashMap addressByPoint = new HashMap();
	List markerPoints = new ArrayList();
	/**
	 * Cursor into keyPositions and markerPoints, used by the geocoding chain and by navigation and
	 * playback.
	 */
	int index = 0;

	Handler handler;
	private Timer timer;
	private TimerTask playTask;
	boolean playing = false;
	private PositionStore addressStore;

	/**
	 * Handler codes: show the control bar, switch the buttons to the stopped or playing state, and
	 * refresh previous and next for the current index.
	 */
	private final int msgShowControls = 0x64;
	private final int msgPlayStopped = 0x65;
	private final int msgPlayStarted = 0x66;
	private final int msgUpdateNav = 0x67;

	private void loadPositions(JSONArray posArray) {
		try {

			positions.clear();

			for (int i = 0; i < posArray.size(); i++) {

				JSONObject posObject = posArray.getJSONObject(i);

				PositionInfo info = new PositionInfo();
				// Records with an empty x or y are skipped, so positions can be shorter than the
				// array.
				if (!posObject.getString("x").equals("") && !posObject.getString("y").equals("")) {

					// The server time is in seconds; multiplying by 1000 gives the milliseconds
					// Date expects, so 90 becomes 90000.
					info.setTime(posObject.getLongValue("time") * 1000);
					info.setX(posObject.getDoubleValue("x"));
					info.setY(posObject.getDoubleValue("y"));
					positions.add(info);
				}

			}

			buildMarkers();

		} catch (Exception e) {

			e.printStackTrace();
			// Without this, a parse failure would leave the loading dialog up, because nothing
			// later closes it.
			dismissProgressDialog();
		}
	}

	@SuppressLint("NewApi")
	private void showMarker(LatLng point) {
		// Posted before drawing; the handler runs it later on the main thread and sets previous
		// and next from the index the caller has already moved.
		handler.sendEmptyMessage(msgUpdateNav);
		// 先清除图层
        if (marker != null) {
        	marker.remove();
        }
		
		View addressMarker = inflater.inflate(R.layout.position_address, null);
		TextView addressView = (TextView) addressMarker.findViewById(R.id.address);
		// The label is looked up with the same LatLng object from markerPoints that buildMarkers
		// or the geocode callback used as the key.
		addressView.setText((String) addressByPoint.get(point));

		BitmapDescriptor markerBd = BitmapDescriptorFactory.fromView(addressMarker);

		MarkerOptions addressOption = new MarkerOptions().position(point).icon(markerBd);

		marker = (Marker) baiduMap.addOverlay(addressOption);
		marker.setZIndex(99);

		// newLatLng pans without changing the zoom, unlike showMarkerWithText, which zooms to
		// level 19.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
		baiduMap.animateMapStatus(u);

	}

	/**
	 * Works like showMarker but takes the label from the caller and zooms to level 19, so it
	 * serves points that are not in markerPoints.
	 */
	private void showMarkerWithText(LatLng point,String text) {
		handler.sendEmptyMessage(msgUpdateNav);
		// 先清除图层
        if (marker != null) {
        	marker.remove();
        }
		
		View addressMarker = inflater.inflate(R.layout.position_address, null);
		TextView addressView = (TextView) addressMarker.findViewById(R.id.address);
		addressView.setText(text);

		BitmapDescriptor markerBd = BitmapDescriptorFactory.fromView(addressMarker);

		MarkerOptions addressOption = new MarkerOptions().position(point).icon(markerBd);

		marker = (Marker) baiduMap.addOverlay(addressOption);
		marker.setZIndex(99);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 19);
		baiduMap.animateMapStatus(u);

	}

	private void buildMarkers() {

		CoordinateConverter converter = new CoordinateConverter();
		// Server points are treated as GPS coordinates here, whereas onActivityResult picks the
		// type from the device's is_dianxin flag.
		converter.from(CoordType.GPS);

		for (int i = 0; i < positions.size(); i++) {
			// 判断相距不到X米的点
			converter.coord(new LatLng(((PositionInfo) positions.get(i)).getX(), ((PositionInfo) positions.get(i)).getY()));
			// The first and last points are always kept; a middle point is kept only when it lies
			// more than 250 m from the last kept point. For fixes at 0, 100, 300 and 320 m along a
			// line, 0 is kept, 100 is dropped, 300 is kept and 320 is kept as the last point.
			if (markerPoints.size() > 0) {
				if (i < positions.size() - 1) {
					if (DistanceUtil.getDistance((LatLng) markerPoints.get(markerPoints.size() - 1), converter.convert()) > 250) {
						markerPoints.add(converter.convert());
						((PositionInfo) positions.get(i)).setAddress(addressStore.getAddress(((PositionInfo) positions.get(i))));
						keyPositions.add(((PositionInfo) positions.get(i)));
					}
				} else {
					markerPoints.add(converter.convert());
					((PositionInfo) positions.get(i)).setAddress(addressStore.getAddress(((PositionInfo) positions.get(i))));
					keyPositions.add(((PositionInfo) positions.get(i)));
				}
			} else {
				markerPoints.add(converter.convert());
				((PositionInfo) positions.get(i)).setAddress(addressStore.getAddress(((PositionInfo) positions.get(i))));
				keyPositions.add(((PositionInfo) positions.get(i)));
			}
		}

		showToast(getText(R.string.loading).toString());
		// With no kept points the loop below never reaches its completion branch, so the dialog is
		// closed here.
		if (keyPositions.isEmpty()) {
			dismissProgressDialog();
		}
		// Cached addresses become labels at once. The first point without one starts a reverse
		// geocode and stops the loop, and onGetReverseGeoCodeResult carries on from index. If
		// every address is cached, reaching the last index draws the markers and shows the
		// controls.
		for (int i = 0; i < keyPositions.size(); i++) {
			index = i;
			if (StringUtil.isEmpty(((PositionInfo) keyPositions.get(i)).getAddress())) {
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location((LatLng) markerPoints.get(i)));
				break;
			} else {

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

				addressByPoint.put(((LatLng) markerPoints.get(i)), ((PositionInfo) keyPositions.get(i)).getAddress() + "\n" + formatter.format(new Date(((PositionInfo) keyPositions.get(i)).getTime())));

				// Completion test: the last kept point now has a label.
				if (index == markerPoints.size() - 1) {
					dismissProgressDialog();
					addMarkers();
					handler.sendEmptyMessage(msgShowControls);
				}
			}
		}
	}

	private void addMarkers() {
		Iterator it = addressByPoint.keySet().iterator();
		// Each point gets a pin overlay and an address bubble. The bubble from the previous pass
		// is removed, so only the last point's bubble stays and the camera ends on it at zoom 19.
		for (int i = 0 ; i < markerPoints.size() ; i++){
			LatLng point = (LatLng) markerPoints.get(i);
			// 添加点标记
			String address = (String) addressByPoint.get(point);
			
			View positionMarker = inflater.inflate(R.layout.position_mark, null);
            View addressMarker = inflater.inflate(R.layout.position_address, null);
            TextView addressView = (TextView) addressMarker.findViewById(R.id.address);
	    	addressView.setText(address);

            BitmapDescriptor markerBd = BitmapDescriptorFactory.fromView(positionMarker);
            BitmapDescriptor addressBd = BitmapDescriptorFactory.fromView(addressMarker);
            MarkerOptions oo = new MarkerOptions().position(point).icon(markerBd);
            MarkerOptions aa = new MarkerOptions().position(point).icon(addressBd);
            baiduMap.addOverlay(oo);
            if(marker!=null){
				marker.remove();
            }
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 19);
			marker = (Marker) baiduMap.addOverlay(aa);
            marker.setZIndex(99);
            baiduMap.animateMapStatus(u);
			
		}
		
		// On the normal completion path index is at the last point here, so this disables the next
		// button.
		handler.sendEmptyMessage(msgUpdateNav);
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.public_titlebar_title);
		titleView.setText(getString(R.string.footprints));
		rightButton = (Button) findViewById(R.id.public_titlebar_button_right);
		rightButton.setBackgroundResource(R.drawable.map_list_selector);
		buttonLayout = (LinearLayout) findViewById(R.id.map_button);

		mapView = (MapView) findViewById(R.id.bmapView);
		previousButton = (Button) findViewById(R.id.map_previous);
		playButton = (Button) findViewById(R.id.map_play);
		nextButton = (Button) findViewById(R.id.map_next);

		baiduMap = mapView.getMap();
		mapView.showZoomControls(false);

		geoCoder = GeoCoder.newInstance();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult res) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// A null result or any error code takes the else branch.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

			String address = result.getAddress();

			try{
				// Drops the province name from the address; if the address detail is missing, the
				// exception is swallowed and the full address is kept.
				address = result.getAddress().replace(result.getAddressDetail().province, ""); // 不显示省份
			}catch(Exception e){
				
			}
			
			System.out.println(address);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

			// Labels the point just looked up, writes the address back into keyPositions and saves
			// it in the store, so later loads find it cached.
			addressByPoint.put(((LatLng) markerPoints.get(index)), address + "\n" + formatter.format(new Date(((PositionInfo) keyPositions.get(index)).getTime())));
			((PositionInfo) keyPositions.get(index)).setAddress(address);
			addressStore.saveAddress(((PositionInfo) keyPositions.get(index)));
			if (AppSession.getCurrentDevice() != null) {
				@SuppressWarnings("unused")
				String content = AppSession.getCurrentDevice().getNickname() + getString(R.string.the_position) + address;
			}

			if (index < markerPoints.size()) {
				// Resumes from the resolved point, which first exempts from the empty-address
				// test. The next point still lacking an address starts the next request, and the
				// chain ends when index reaches the last point.
				for (int i = index, first = index; i < keyPositions.size(); i++) {
					index = i;
					if (i != first && StringUtil.isEmpty(((PositionInfo) keyPositions.get(i)).getAddress())) {
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location((LatLng) markerPoints.get(i)));
						break;
					} else {
						addressByPoint.put(((LatLng) markerPoints.get(i)), ((PositionInfo) keyPositions.get(i)).getAddress() + "\n" + formatter.format(new Date(((PositionInfo) keyPositions.get(i)).getTime())));

						if (index == markerPoints.size() - 1) {
							dismissProgressDialog();
							addMarkers();
							handler.sendEmptyMessage(msgShowControls);
						}
					}
				}
			}
			
		} else {
			// On failure the points labelled so far are drawn anyway and the controls are shown,
			// which ends the chain.
			showToast(R.string.geocode_failure);
			dismissProgressDialog();
			addMarkers();
			handler.sendEmptyMessage(msgShowControls);
		}

	}

	protected void initListeners() {
		geoCoder.setOnGetGeoCodeResultListener(this);
		previousButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	protected void requestFootprints() {
		if (AppSession.getCurrentDevice() != null) {
			// Nothing is requested without a current device. Otherwise the dialog stays until the
			// address chain finishes or parsing fails.
			showProgressDialog(getString(R.string.position_loading));

			String user = AppSession.getAccount().getUsername(this);
			String imei = AppSession.getCurrentDevice().getImei();

			RequestParams param = new RequestParams();
			param.put("user", user);
			param.put("imei", imei);
			param.put("udid", DeviceUtils.getUdid(this));
			HttpUtil.post("https://api.example/user/xylog.php", param, new FootprintsRequestCallback(ShowFootprintsMapActivity.this));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case msgShowControls:
			buttonLayout.setVisibility(View.VISIBLE);
			break;
		case msgPlayStopped:
			playButton.setBackgroundResource(R.drawable.map_play);
			previousButton.setAlpha(1);
			nextButton.setAlpha(1);
			previousButton.setEnabled(true);
			nextButton.setEnabled(true);
			break;
		case msgPlayStarted:
			playButton.setBackgroundResource(R.drawable.map_pause);
			previousButton.setAlpha(0.5f);
			nextButton.setAlpha(0.5f);
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			break;
		case msgUpdateNav:
			
			// At the first point only previous is disabled, and at the last point only next; the
			// other button keeps its state. Between them both buttons are enabled, and with a
			// single point the first branch applies.
			if(index == 0){
				previousButton.setAlpha(0.5f);
				previousButton.setEnabled(false);
			}else if(index == markerPoints.size()-1){
				nextButton.setAlpha(0.5f);
				nextButton.setEnabled(false);
			}else{
				previousButton.setAlpha(1);
				nextButton.setAlpha(1);
				previousButton.setEnabled(true);
				nextButton.setEnabled(true);
			}
			
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x3e8 is the request code used when the title-bar button opens the position list.
		if (requestCode == 0x3e8 && resultCode == Activity.RESULT_OK) {

			PositionInfo info = (PositionInfo) data.getSerializableExtra("positionInfo");
			LatLng middlePoint;
			
			 CoordinateConverter converter  = new CoordinateConverter();
			 // The coordinate type follows the device's is_dianxin flag before conversion.
			 if(AppSession.getCurrentDevice().is_dianxin){
				 converter.from(CoordType.COMMON);//电信坐标
			 }else{
				 converter.from(CoordType.GPS);//GPS 坐标
			 }
             
             converter.coord(new LatLng(info.getX(),info.getY()));
             middlePoint = converter.convert();
			
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            
            // index is unchanged, so previous and next still step from the earlier point.
            this.showMarkerWithText(middlePoint, info.getAddress() + "\n" + formatter.format(new Date(info.getTime())));
            
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_titlebar_image_left:
			finish();
			break;
		case R.id.public_titlebar_button_right:
			Intent intent = new Intent();
			intent.setClass(this, ShowPositionListActivity.class);
			startActivityForResult(intent, 0x3e8);
			break;
		case R.id.map_play:

			// One Timer is kept for the activity. Stopping cancels only the task, because a
			// cancelled Timer cannot take new tasks.
			if (timer == null) {
				timer = new Timer();
			}

			if (playing) {
				handler.sendEmptyMessage(msgPlayStopped);
				
				if(playTask!=null){
					playTask.cancel();
				}
				
				playing = false;
			} else {
				handler.sendEmptyMessage(msgPlayStarted);
				
				// Playback always restarts from the first point.
				index = 0;
				
				playTask = new PlayTimerTask(ShowFootprintsMapActivity.this);
				// The play task runs at once and then every 1000 ms.
				timer.schedule(playTask, 0, 1000);
				playing = true;
			}
			break;

		case R.id.map_previous:

			// Stepping back stops playback first, so the play task no longer moves index; at the
			// first point the button is only disabled.
			if (index > 0) {

				nextButton.setAlpha(1);
                nextButton.setEnabled(true);
				
				// stop playing
				if (playTask != null && playing) {
					handler.sendEmptyMessage(msgPlayStopped);
					playTask.cancel();
					playing = false;
				}
				// Pre-decrement moves index before the marker is shown and before the queued nav
				// update reads it.
				showMarker((LatLng) markerPoints.get(--index));
			}else if(index == 0){
                previousButton.setAlpha(0.5f);
                previousButton.setEnabled(false);
			}
			
			break;

		case R.id.map_next:

			// Mirrors previous: stops playback and moves one point forward, or disables next at
			// the last point.
			if (index < markerPoints.size() - 1) {
				
				
				previousButton.setAlpha(1);
                previousButton.setEnabled(true);
				
				// stop playing
				if (playTask != null && playing) {
					handler.sendEmptyMessage(msgPlayStopped);
					playTask.cancel();
					playing = false;
				}
				showMarker((LatLng) markerPoints.get(++index));
			}else if(index == markerPoints.size()-1){
                nextButton.setAlpha(0.5f);
                nextButton.setEnabled(false);
			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout contains the MapView, so the SDK must be set up before that layout is
		// inflated.
		SDKInitializer.initialize(getApplicationContext()); // 在 setContentView 之前调用

		setContentView(R.layout.activity_show_position_map);

		// The inflater, store and handler are set before requestFootprints because the
		// marker-building steps use all three.
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addressStore = PositionStore.getInstance(this);

		handler = new Handler(this);

		initViews();
		initListeners();

		requestFootprints();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		
		// The play task and timer are cancelled so no tick touches the map once it is destroyed;
		// after that the MapView and the geocoder are released.
		if (playTask != null) {
			playTask.cancel();
		}
		
		if (timer != null) {
			timer.cancel();
		}
		if (mapView != null)
			mapView.onDestroy();
		if (geoCoder != null)
			geoCoder.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView follows the activity's pause and resume.
		if (mapView != null)
			mapView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null)
			mapView.onResume();
	}
}
