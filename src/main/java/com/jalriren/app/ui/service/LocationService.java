/*
 * Tracks the device with the Baidu LocationClient and raises an electronic fence alarm when a fix
 * lies too far from a stored position. onCreate reads the fence settings from prefs, keyed by the
 * imei saved for the current user, then holds a partial wake lock and starts location updates.
 * onStartCommand can replace those settings with the INIT action or silence a running alarm with
 * LOCATION_ACTION. Each accepted fix in LocationReceiver is broadcast as ACTION_LOCATION and, when
 * the fence is on and a position is set, checked against that position. onDestroy stops the alarm,
 * the client and the wake lock.
 */
package com.jalriren.app.ui.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.media.AudioPlayer;
import com.jalriren.app.ui.activity.MainActivity;
import com.jalriren.app.ui.entity.PersonInfo;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.StringUtils;

@Deprecated
public class LocationService extends Service {

    private IBinder binder = new LocalBinder();
    private LocationClient locationClient;
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private PowerManager.WakeLock wakeLock;
    private PrefsHelper prefs;
    private String imei;
    /**
     * Decides whether fence checks run. It is set from prefs in onCreate and from the "isOpen"
     * extra in onStartCommand.
     */
    private boolean electronicFenceOn = false;
    /**
     * The fence radius as parsed from rangeOptions, before onReceiveLocation scales it by 1000.
     */
    private float fenceRange;
    private String oldName;
    private BDLocation lastLocation;
    /**
     * Chooses the source coordinate type of the fence position: COMMON when true, GPS otherwise.
     */
    private boolean isDianxin = false;
    // 获取唤醒锁，保持CPU运行
    private void acquireWakeLock() {
        // The null check keeps a second call from creating and acquiring another lock. The lock is
        // acquired with no timeout and stays held until releaseWakeLock runs in onDestroy.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager
                    .ON_AFTER_RELEASE, LocationService.class.getName());
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Fence range values from resources. A saved or passed index selects one entry, e.g. index 1
     * picks the second value.
     */
    private String[] rangeOptions;
    private PositionEntity positionInfo;
    private AudioPlayer audioPlayer;
    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rangeOptions = getResources().getStringArray(R.array.electronic_fence_range_value);
        // Without fine location permission, onCreate returns before the client, prefs and wake
        // lock are set up, so no location is ever reported.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Logger.log("LocationService", "没有定位权限", null);
            return;
        }
        Logger.log("LocationService", "获取到定位权限 开始定位", null);
        acquireWakeLock();
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);

        BaseApplication app = BaseApplication.getInstance();
        PersonInfo user = app.userSession;
        if (app.getCurrentUser() != null) {
            isDianxin = app.getCurrentUser().isDianxin;
        }
        prefs = PrefsHelper.getInstance(app);
        // The imei is looked up by the user's full phone number and then used as a prefix for the
        // fence keys, so each device keeps its own fence switch and range. The range index
        // defaults to 0, the first option.
        imei = prefs.getString(user.getFullPhone(app) + "_oldinfo_imei");
        electronicFenceOn = prefs.getBoolean(imei + "_electronic_fence", false);
        int position = prefs.getInt(imei + "_fence_range",0);
        fenceRange = Float.parseFloat(rangeOptions[position]);

        initLocationOption();
        locationClient.start();

    }

    @Override
    public void onDestroy() {
        Logger2.info("LocationService onDestroy");
        releaseWakeLock();
        if (null != vibrator) {
            vibrator.cancel();
        }
        if (audioPlayer != null) {
            audioPlayer.stopPlaying();
        }
        if (locationClient != null) {
            locationClient.stop();
        }
        super.onDestroy();
    }

    // 释放拿到的锁
    private void releaseWakeLock() {
        // Checking isHeld avoids releasing a lock that is not held, which would throw. Setting
        // wakeLock to null lets a later acquireWakeLock create a new lock.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Time of the last fix that was processed; fixes arriving within 60 seconds of it are dropped.
     */
    private long lastUpdateTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info("LocationService onStartCommand");
        // INIT replaces the fence state. "isOpen" keeps the current value when it is missing,
        // while the range index defaults to 1, the second entry of rangeOptions.
        if (!StringUtils.isEmpty(intent.getAction()) &&
                intent.getAction().equals("com.aliguli.xiaobaobiao.LOCATION_ACTION_INIT")) {
            imei = intent.getStringExtra("imei");
            electronicFenceOn = intent.getBooleanExtra("isOpen",
                    electronicFenceOn);
            oldName = intent.getStringExtra("oldName");
            isDianxin = intent.getBooleanExtra("is_dianxin", false);
            if (intent.getSerializableExtra("positionInfo") != null) {
                positionInfo =
                        (PositionEntity) intent.getSerializableExtra("positionInfo");
            }
            int position = intent.getIntExtra("range", 1);
            fenceRange = Float.parseFloat(rangeOptions[position]);
        }
        // LOCATION_ACTION acknowledges an alarm: it stops the vibration and the looping sound, and
        // may switch the fence on or off.
        if (!StringUtils.isEmpty(intent.getAction()) &&
                intent.getAction().equals("com.aliguli.xiaobaobiao.LOCATION_ACTION")) {
            if (null != vibrator) {
                vibrator.cancel();
            }

            if (audioPlayer != null) {
                audioPlayer.stopPlaying();
            }

            electronicFenceOn = intent.getBooleanExtra("isOpen",
                    electronicFenceOn);
        }
        // START_REDELIVER_INTENT makes the system pass the last intent again after a restart, so
        // the INIT settings are applied again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * 定位相关
     */
    private LocationReceiver locationListener;

    /**
     * Coordinates are requested as bd09ll, the type that CoordinateConverter produces for the
     * fence position, so the two can be measured against each other. A scan span of 900000 ms
     * means one request every 15 minutes.
     */
    private void initLocationOption() {
        Logger2.info("LocationService 初始化定位参数");
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 是否打开GPS
        option.setLocationMode(locationMode);// 设置定位模式
        option.setCoorType("bd09ll"); // 设置返回经纬度坐标类型
        //设置发起定位请求的间隔，单位ms
        option.setScanSpan(900000);
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) { // 一分钟内一次
            // A fix arriving within 60 seconds of the last accepted one is ignored and does not
            // reset the timer. For example, a fix 30 s later is dropped, and one 61 s later is
            // processed.
            if (System.currentTimeMillis() - lastUpdateTime < 60 * 1000) {
                return;
            }
            lastUpdateTime = System.currentTimeMillis();
            lastLocation = location;
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            // GPS fixes add speed, satellite count, direction and address to the log; network
            // fixes add address and operator.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\ndirection : ");
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
            }
            Logger2.infoWithTag("LocationService", sb.toString());
            try {
                Intent intent = new Intent();
                intent.putExtra("location", lastLocation);
                intent.setAction("com.jalriren.app.ACTION_LOCATION");
                LocationService.this.sendBroadcast(intent);

                BaseApplication app = BaseApplication.getInstance();
                // The fence check needs both a stored position, which only the INIT action sets,
                // and the fence switched on.
                if (positionInfo != null && electronicFenceOn) {
                    CoordinateConverter converter =
                            new CoordinateConverter();
                    if (isDianxin) {
                        converter.from(CoordinateConverter.CoordType.COMMON);
                    } else {
                        converter.from(CoordinateConverter.CoordType.GPS);
                    }
                    // The stored X is used as latitude and Y as longitude, and the point is
                    // converted to bd09ll before measuring.
                    converter.coord(new LatLng(positionInfo.getX(), positionInfo.getY()));
                    LatLng desLatLng = converter.convert();
                    LatLng val =
                            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    double distance = DistanceUtil.getDistance(val, desLatLng);
                    Logger2.info("distance:" + distance);
                    // fenceRange is scaled by 1000 before it is compared with the distance. For
                    // example, a range entry of "0.5" gives a limit of 500, so a distance of 620
                    // triggers the alarm.
                    if (distance > fenceRange * 1000) {
                        audioPlayer = AudioPlayer.getInstance();
                        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.gps_notify);
                        if (audioPlayer != null) {
                            // The gps_notify sound loops until LOCATION_ACTION or onDestroy stops
                            // it.
                            audioPlayer.playAssetLooping(afd, true);
                        }
                        if (null == vibrator) {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        long[] pattern = {500, 2000, 500, 2000};
                        // Repeat index 2 makes the vibrator loop from the third entry. After the
                        // first pass it keeps waiting 500 ms and vibrating 2000 ms until cancel is
                        // called.
                        vibrator.vibrate(pattern, 2);

                        Intent intent1 = new Intent();
                        intent1.setAction("com.jalriren.app.ACTION_LOCATION_TIPS");
                        LocationService.this.sendBroadcast(intent1);
                        // Every accepted fix outside the fence repeats the alarm, the broadcast,
                        // this flag and the notification.
                        PrefsHelper.getInstance(app).put("electronic_fence_tips",
                                Boolean.valueOf(true));
                        String title = LocationService.this.getString(R.string.electronic_fence_tips);
                        // The notification text is the prefix, then the wearer name (the default
                        // name when oldName is empty), then the suffix. Whether it plays a sound
                        // follows the "sound" pref.
                        String content = String.format(
                                "%s%s%s",
                                LocationService.this.getString(R.string.message_notification_content_prefix_jalriren),
                                StringUtils.isEmpty(oldName) ? getString(R.string.im_default_wearer_name) :
                                        oldName,
                                LocationService.this.getString(R.string.message_notification_content_suffix));

                        NotificationHelper.getInstance().showServiceNotification(app,
                                MainActivity.class, title, title,
                                content, prefs.getBoolean("sound", true));
                    }
                }
            } catch (Exception e) {
                // Any failure while broadcasting or checking the fence is printed and dropped, so
                // it does not escape the location callback.
                e.printStackTrace();
            }

        }
    }

    public class LocalBinder extends Binder {

    }
}
