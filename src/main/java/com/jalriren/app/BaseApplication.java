/*
 * Holds app-wide state for the signed-in account and the current device, shared through the static
 * instance: the user session, the auth token, the two DAO singletons and the cached request
 * headers. Startup in onCreate loads the saved device, and in the main process only it sets up
 * analytics and registers ActionReceiver. ActionReceiver is the link to the IM layer: it handles
 * logout, location fixes, device position reports and server replies. A "login" reply leads to
 * requestAdminState, and the later "getstate" reply sets the admin flag on the current device.
 */
package com.jalriren.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.dao.OldUserDao;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.ui.activity.LoginActivity;
import com.jalriren.app.ui.activity.TipsActivity;
import com.jalriren.app.ui.entity.OldPersonInfo;
import com.jalriren.app.ui.entity.PersonInfo;
import com.jalriren.app.ui.entity.PositionEntity;
import com.jalriren.app.ui.entity.SetAdminEntity;
import com.jalriren.app.ui.entity.SystemContactsEntity;
import com.jalriren.app.ui.service.NotificationHelper;
import com.jalriren.app.ui.service.PushIntentService;
import com.jalriren.app.util.ActivityCollector;
import com.jalriren.app.util.AppUtils;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BaseApplication extends CommonApp {
  private static BaseApplication instance;

  public float fontScale;
  public float fenceRadius;
  /**
   * Built lazily by getHeaders and emptied by clearHeaders, so the next getHeaders call fills it
   * again from the session and token.
   */
  private HashMap<String, String> headers;

  public boolean isImStopped = false;
  public boolean isNotificationEnabled = true;

  private ChatMessageDao dbHelper;

  private OldUserDao secretHelper;

  public TipsActivity tipsActivity;

  /**
   * 记录错误日志并上报到友盟
   */
  public static void reportError(String error) {
    Logger2.error(error);
    MobclickAgent.reportError(CommonApp.app, error);
  }

  @Override
  public void clearHeaders() {
    if (headers != null) {
      headers.clear();
    }
  }

  /**
   * @param currentUser the currentUser to set
   */
  public void setCurrentUser(OldPersonInfo currentUser) {
    this.currentUser = currentUser;
  }

  /** Asks the IM server for this account's admin state of the device; the getstate reply sets it. */
  public void requestAdminState(OldPersonInfo device) {
    MessageBuilder builder = new MessageBuilder();
    ImPushManager.sendRequest(this, builder.buildGetState(builder.timeStamp(), userSession.getFullPhone(this), device.getUsername()));
  }

  public ArrayList<OldPersonInfo> users = new ArrayList<>();
  public HashMap<String, String> settings = new HashMap<>();

  public HashMap<String, SetAdminEntity> sessions = new HashMap<>();

  public ArrayList<SystemContactsEntity> contacts = new ArrayList<>();

  @Override
  public HashMap<String, String> getHeaders() {
    if (headers == null) {
      headers = new HashMap<>(2);
    }
    if (!headers.containsKey("API-USERID") && !TextUtils.isEmpty(userSession.getUserId())) {
      headers.put("API-USERID", userSession.getUserId());
    }
    if (!TextUtils.isEmpty(token) && !TextUtils.equals(headers.get("API-TOKEN"), token)) {
      headers.put("API-TOKEN", token);
    }
    return headers;
  }

  @Override
  protected BaseApplication getApp() {
    return this;
  }

  @Override
  protected boolean isSkipInit() {
    return false;
  }

  /**
   * @return the instance
   */
  public static BaseApplication getInstance() {
    return instance;
  }

  /**
   * @return the currentUser
   */
  public OldPersonInfo getCurrentUser() {
    return currentUser;
  }

  /**
   * @return the dbHelper
   */
  public ChatMessageDao getDbHelper() {
    return dbHelper;
  }

  /**
   * @return the secretHelper
   */
  public OldUserDao getSecretHelper() {
    return secretHelper;
  }

  private OldPersonInfo currentUser;

  public boolean isOnline = false;

  public PersonInfo userSession;

  public String token;

  @Override
  protected void attachBaseContext(Context base) {
    // MultiDex.install must run here, before onCreate, so classes in the secondary dex files can
    // be loaded on older Android versions.
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger2.info("系统切换语言");
    // From Android N, the primary locale comes from getLocales().get(0); older versions only have
    // the single locale field.
    AppUtils.setLocale(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? newConfig.getLocales().get(0) : newConfig.locale);
  }

  @Override
  public void onCreate() {
    // super.onCreate comes first so CommonApp.app and the shared utilities are ready before
    // anything below uses them.
    super.onCreate();
    instance = this;
    userSession = new PersonInfo();
    dbHelper = ChatMessageDao.getInstance(this);
    secretHelper = OldUserDao.getInstance(this);
    PrefsHelper prefs = PrefsHelper.getInstance(this);
    //获取当前账号
    String current = prefs.getString(userSession.getFullPhone(this) + "_oldinfo_imei");
    currentUser = secretHelper.queryByImei(current);
    String processName = getProcessName(this);
    Logger2.info("当前进程名：" + processName);
    // Other processes of the app, such as a service process, also run onCreate; analytics, the
    // receiver and the locale are set up only when the process name equals the package name. A
    // null process name also skips this block.
    if (TextUtils.equals(processName, getPackageName())) {
      UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
      UMConfigure.setLogEnabled(false);
      MobclickAgent.openActivityDurationTrack(false);
      MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
      MobclickAgent.setCatchUncaughtExceptions(true);
      //注册广播
      ActionReceiver receiver = new ActionReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.jalriren.app.im.ACTION_LOGOUT");
      filter.addAction("com.jalriren.app.ACTION_LOCATION");
      filter.addAction("com.jalriren.app.im.ACTION_ADDRREPORT");
      filter.addAction("com.jalriren.app.im.REPLY_RECEIVED");
      // On Android 13 and later a registration flag is passed; RECEIVER_NOT_EXPORTED means only
      // broadcasts from this app reach the receiver.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(receiver, filter);
      }
      if (currentUser != null) {
        // Resets the stored fence range of the current device to 0 on every start of the main
        // process.
        prefs.putInt(currentUser.getUsername() + "_fence_range", 0);
      }
      isImStopped = false;
      AppUtils.setLocale(this, Locale.getDefault());
    }
  }

  /**
   * Inner (non-static) class, so each case can reach the application's fields and methods through
   * BaseApplication.this.
   */
  class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (StringUtils.isEmpty(action)) {
        return;
      }
      switch (action) {
        // Logout stops the IM connection, clears the remembered account and login flag, drops the
        // current device and notifications, and then opens the login screen.
        case "com.jalriren.app.im.ACTION_LOGOUT":
          ImPushManager.stopManually(BaseApplication.this);
          PrefsHelper helper = PrefsHelper.getInstance(BaseApplication.this);
          helper.putString("remember_account", "");
          helper.putBoolean("logined", false);
          setCurrentUser(null);
          NotificationHelper.getInstance().clearNotifications();
          Intent data = new Intent(BaseApplication.this, LoginActivity.class);
          // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
          // context, not from an activity.
          data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          data.putExtra("isLogout", true);
          PushIntentService.clientId = "";
          startActivity(data);
          // Broadcast to other components so they can close themselves after logout.
          sendBroadcast(new Intent().setAction("com.jalriren.app.ACTION_FOR_FINISH"));
          ActivityCollector.finishActivity(LoginActivity.class);
          break;
        case "com.jalriren.app.ACTION_LOCATION":
          // The fix is stored in the session first, so listeners to ACTION_LOCATION_UPDATE read
          // the new value.
          BDLocation location = intent.getParcelableExtra("location");
          userSession.setLocation(location);
          sendBroadcast(new Intent("com.jalriren.app.ACTION_LOCATION_UPDATE"));
          break;
        case "com.jalriren.app.im.ACTION_ADDRREPORT":
          // The device's reported position (SocketClientHandler) becomes the current device's position.
          OldPersonInfo device = getCurrentUser();
          // Only a report whose "imei" extra equals the current device's username is applied;
          // reports for other devices are dropped.
          if (device != null && TextUtils.equals(device.getUsername(), intent.getStringExtra("imei"))) {
            PositionEntity position = new PositionEntity();
            position.setX(Double.parseDouble(intent.getStringExtra("lat")));
            position.setY(Double.parseDouble(intent.getStringExtra("lon")));
            // The "time" extra is scaled by 1000 and stored as the position id, e.g. "12" becomes
            // 12000.
            position.setId(Long.parseLong(intent.getStringExtra("time")) * 1000);
            device.setPosition(position);
          }
          break;
        case "com.jalriren.app.im.REPLY_RECEIVED":
          // Once the IM login is done, the current device's admin state is asked for, as the
          // device list does: "getstate$tm$<account>$USER=<imei>$ADMIN=<1|0>".
          String reply = intent.getStringExtra("message");
          OldPersonInfo current = getCurrentUser();
          if (current == null || reply == null) {
            break;
          }
          if (reply.startsWith("login")) {
            requestAdminState(current);
          } else if (reply.startsWith("getstate")) {
            // For example "getstate$tm$acct$USER=d1$ADMIN=1" splits into five fields; fields[3]
            // yields "d1" and fields[4] yields "1", so admin becomes true. Each of the two fields
            // is expected to contain "=".
            String[] fields = reply.split("\\$");
            if (fields.length > 4 && TextUtils.equals(fields[3].split("=")[1], current.getUsername())) {
              current.setAdmin(fields[4].split("=")[1].equals("1"));
            }
          }
          break;
      }
    }
  }
}
