/*
 * Runs a LocationClient in the background while holding a partial wake lock, requesting fixes
 * every fifteen minutes with GPS and addresses enabled. onCreate loads the account, device type
 * and electronic fence state from preferences keyed by the stored imei. It turns the stored range
 * index into fenceRadius through the ef string array. Start commands can replace those settings or
 * switch the fence flag. onDestroy stops vibration, the audio tracker and the client, and releases
 * the wake lock. Fixes go to a LocationCallback built with this service.
 */
package com.jalriren.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.entity.PositionInfo;
import com.jalriren.app.media.AudioRecorder;
import com.jalriren.app.util.SharedPrefs;
import com.jalriren.app.util.StringUtil;

public class LocationService extends Service {

	private LocationClient locationClient;
	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "bd09ll";
	private int scanSpanIndex = 0;

	private LocationCallback locationListener;
	
	private String username;
	private String imei;
	
	private PowerManager.WakeLock wakeLock;

	private IBinder binder = new LocationBinder(this);
	Vibrator vibrator;
	AudioRecorder locationTracker;
	boolean electronicFenceOn = false;
	PositionInfo positionInfo;
	boolean isDianxin = false;
	String oldName;
	float fenceRadius;
	private String[] rangeValues;
	BDLocation lastLocation;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@SuppressWarnings("deprecation")
	private void configureClient() {
		LocationClientOption options = new LocationClientOption();
		options.setOpenGps(true);
		options.setLocationMode(locationMode);
		options.setCoorType(coorType);
		// 15 * 60 * 1000 = 900000 ms, so one request every fifteen minutes.
		options.setScanSpan(15 * 60 * 1000);
		options.setIsNeedAddress(true);
		locationClient.setLocOption(options);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The partial lock keeps the CPU running while the client works with the screen off.
		acquireWakeLock();
		
		locationClient = new LocationClient(this.getApplicationContext());
		
		locationListener = new LocationCallback(this);
		locationClient.registerLocationListener(locationListener);
		// The range strings must be loaded before fenceRadius is parsed below.
		rangeValues = getResources().getStringArray(R.array.ef);
		
		BaseApplication bapplication = BaseApplication.getInstance();
    	username = bapplication.getAccount().getUsername(bapplication);
    	if(bapplication.getDeviceInfo() != null){
    		isDianxin = bapplication.getDeviceInfo().is_dianxin;
    	}
    	// The imei is stored under the username plus "_oldinfo_imei", and its value then prefixes
    	// the fence keys, so imei 123 gives "123_electronic_fence" and "123_fence_range".
    	imei = SharedPrefs.getInstance(bapplication).getString(bapplication.getAccount().getUsername(bapplication) + "_" + "oldinfo_imei");
    	electronicFenceOn = SharedPrefs.getInstance(bapplication).getBoolean(imei + "_electronic_fence", false);
    	int fenceRangeIndex = SharedPrefs.getInstance(bapplication).getInt(imei + "_fence_range", 0);
    	// The stored index, defaulting to the first entry, must lie within the ef array and point
    	// at a numeric string, or this line throws.
    	fenceRadius = Float.parseFloat(rangeValues[fenceRangeIndex]);
    	configureClient();
		locationClient.start();
	}
	
	@Override
	public void onDestroy() {
		releaseWakeLock();
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (locationTracker != null) {
			locationTracker.stop();
		}
		if (null != locationClient) {
			locationClient.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("LocationService onStartCommand");
		// The init action replaces identity and fence settings from extras: isOpen falls back to
		// the current flag, positionInfo changes only when sent, and a missing range picks index 1
		// rather than the 0 used in onCreate.
		if(!StringUtil.isEmpty(intent.getAction()) && intent.getAction().equals("com.aliguli.xiaobaobiao.LOCATION_ACTION_INIT")){
			imei = intent.getStringExtra("imei");
			username = intent.getStringExtra("username");
			electronicFenceOn = intent.getBooleanExtra("isOpen", electronicFenceOn);
			oldName = intent.getStringExtra("oldName");
			isDianxin = intent.getBooleanExtra("is_dianxin", false);
			if(intent.getSerializableExtra("positionInfo") != null){
				positionInfo = (PositionInfo)intent.getSerializableExtra("positionInfo");
			}
			int fenceIndex = intent.getIntExtra("range", 1);
			fenceRadius = Float.parseFloat(rangeValues[fenceIndex]);
		}
		
		// The plain location action silences any running vibration and tracker before updating the
		// fence flag.
		if(!StringUtil.isEmpty(intent.getAction()) && intent.getAction().equals("com.aliguli.xiaobaobiao.LOCATION_ACTION")){
			if (vibrator != null) {
				vibrator.cancel();
			}
			if (locationTracker != null) {
				locationTracker.stop();
			}
			electronicFenceOn = intent.getBooleanExtra("isOpen", electronicFenceOn);
		}
		
		// START_REDELIVER_INTENT has the system resend the last intent after a kill, so the
		// settings above are applied again.
		return START_REDELIVER_INTENT;
	}
	
	private void acquireWakeLock() {
		// The null check keeps repeated calls from creating and acquiring a second lock.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, LocationService.class.getName());
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// The field is cleared only when a held lock is released, so a lock that is no longer held
		// stays referenced.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
