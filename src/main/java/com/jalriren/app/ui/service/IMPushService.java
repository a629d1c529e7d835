/*
 * Runs as a foreground service that keeps one ServerConnection to the IM server and carries out
 * commands sent to it as intents. onCreate posts the running notification and takes the connection
 * and PrefsHelper singletons. If the "logined" flag is set and no session is up, it also
 * reconnects using the saved host and port. onStartCommand maps the SERVICE_ACTION_jalriren string
 * extra to a code, then connects, sends, disconnects, stops or stores the sound setting. Callers
 * start it through startServiceCompat, and every path returns START_STICKY so the system recreates
 * the service after it is killed.
 */
package com.jalriren.app.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.ServerConnection;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PrefsHelper;
import com.jalriren.app.util.StringUtils;

public class IMPushService extends Service {

    private IBinder binder = new LocalBinder();

    private ServerConnection connection;
    private PrefsHelper prefs;

    /**
     * From API 26 startForegroundService is used, which obliges the service to call
     * startForeground soon after it is created; onCreate does that. Any exception while starting
     * is only logged, so callers get no signal that the start failed.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger2.error("IM  启动失败 ");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.info("IMPushService onBind");
        return binder;
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        new Handler(getMainLooper());

        Logger.log("IMPushService", "IMPushService onCreate", null);
        // This must happen early in onCreate, because a service started with
        // startForegroundService has to enter the foreground within a short time. The value 1 is
        // the notification ID.
        startForeground(1, NotificationHelper.getInstance().buildRunningNotification(this));
        connection = ServerConnection.getInstance(getApplicationContext());
        prefs = PrefsHelper.getInstance(BaseApplication.getInstance());
        // Only a previously logged-in user is reconnected, and cases 3 and 4 of onStartCommand
        // clear this flag. The port falls back to -1 when none was saved.
        if ((prefs.getBoolean("logined", false))) {
            Logger2.info("IM  重新登录");
            if (!connection.isSessionConnected()) {
                String ip = prefs.getString(ImPrefs.KEY_IM_SERVER_HOST);
                int port = prefs.getInt(ImPrefs.KEY_IM_SERVER_PORT, -1);
                connection.setServer(ip, port);
                connection.connect();

                ImPushManager.getAccount(getApplicationContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("IMPushService", "IMPushService onDestroy", null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system passes when it restarts this sticky service; nothing
        // more is done then, because onCreate has already tried to reconnect.
        if (intent == null) {
            return START_STICKY;
        }

        Logger2.info("IMPushService onStartCommand");

        String action = intent.getStringExtra("SERVICE_ACTION_jalriren");
        Logger.log("IMPushService", "IMPushService onStartCommand action:" + action, null);
        if (StringUtils.isEmpty(action)) {
            return START_STICKY;
        }
        int actionCode;
        // The action string is first turned into a numeric code and then dispatched. An unknown
        // action gets -1 and reaches the final return. Codes 5 and 7 are accepted but do nothing.
        switch (action) {
            case "ACTION_RECONNECTION_jalriren":
                actionCode = 1;
                break;
            case "ACTION_CONNECTION_jalriren":
                actionCode = 0;
                break;
            case "ACTION_CONNECTION_STATUS_jalriren":
                actionCode = 5;
                break;
            case "ACTION_LOGINDE_jalriren":
                actionCode = 7;
                break;
            case "ACTION_SENDREQUEST_jalriren":
                actionCode = 2;
                break;
            case "ACTION_DISSENDREQUEST_jalriren":
                actionCode = 3;
                break;
            case "ACTION_DESTORY_jalriren":
                actionCode = 4;
                break;
            case "ACTION_PLAY_SOUND_jalriren":
                actionCode = 6;
                break;
            default:
                actionCode = -1;
                break;
        }
        switch (actionCode) {
            case 1: {
                Logger2.info("重连连接IM服务器：ACTION_CONNECTION");
                ServerConnection connection = this.connection;
                // A reconnect is skipped while a session is already up, whereas case 0 calls
                // connect every time.
                if (connection != null && connection.isSessionConnected()) {
                    return START_STICKY;
                }
                try {
                    String ip = intent.getStringExtra(ImPrefs.KEY_IM_SERVER_HOST);
                    int port = intent.getIntExtra(ImPrefs.KEY_IM_SERVER_PORT, -1);
                    // Host and port from the intent take priority. When the intent has no host,
                    // both values are read from prefs together, so an intent port given without a
                    // host is ignored.
                    if (StringUtils.isEmpty(ip)) {
                        ip = prefs.getString(ImPrefs.KEY_IM_SERVER_HOST);
                        port = prefs.getInt(ImPrefs.KEY_IM_SERVER_PORT, -1);
                    }
                    this.connection.setServer(ip, port);
                    this.connection.connect();
                    // After reconnecting, the account is fetched again as in onCreate; a plain
                    // connect (case 0) does not do this.
                    ImPushManager.getAccount(getApplicationContext());
                    return START_STICKY;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.stopSelf();
                    return START_STICKY;
                }
            }
            case 0:
                Logger2.info("连接IM服务器：" + action);
                try {
                    String ip = intent.getStringExtra(ImPrefs.KEY_IM_SERVER_HOST);
                    int port = intent.getIntExtra(ImPrefs.KEY_IM_SERVER_PORT, -1);
                    if (StringUtils.isEmpty(ip)) {
                        ip = prefs.getString(ImPrefs.KEY_IM_SERVER_HOST);
                        port = prefs.getInt(ImPrefs.KEY_IM_SERVER_PORT, -1);
                    }
                    this.connection.setServer(ip, port);
                    this.connection.connect();
                    return START_STICKY;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.stopSelf();
                    return START_STICKY;
                }
            case 5:
                break;
            case 7:
                break;
            case 2:
                Logger2.info("IM发送消息：" + intent.getStringExtra("KEY_SEND_BODY_jalriren"));
                // A body containing "login" marks the connection active before the message is
                // sent, the opposite of the setActive(false) calls in cases 3 and 4.
                if(intent.getStringExtra("KEY_SEND_BODY_jalriren").contains("login")){
                    connection.setActive(true);
                };
                if (connection == null) {
                    connection = ServerConnection.getInstance(getApplicationContext());
                }
                connection.sendMessage(intent.getStringExtra("KEY_SEND_BODY_jalriren"));
                return START_STICKY;
            case 3:
                Logger2.info("ACTION_DISCONNECTION connect.disconnect()");
                // Clearing "logined" keeps onCreate from reconnecting on the next start. Case 4
                // does the same and then also stops the service.
                connection.setActive(false);
                prefs.put("logined", Boolean.valueOf(false));
                connection.disconnect();
                return START_STICKY;
            case 4:
                Logger2.info("ACTION_DESTORY connect.disconnect()");
                connection.setActive(false);
                prefs.put("logined", Boolean.valueOf(false));
                connection.disconnect();
                this.stopSelf();
                return START_STICKY;
            case 6:
                // Stores the flag that LocationService and PushIntentService read to decide
                // whether their notifications play a sound. It is true when the extra is absent.
                prefs.put("sound", Boolean.valueOf(intent.getBooleanExtra("KEY_SEND_BODY_jalriren", true)));
                Logger2.info("set PLAY_SOUND:" + intent.getBooleanExtra("KEY_SEND_BODY_jalriren", true));
                return START_STICKY;
        }
        return START_STICKY;
    }
}
