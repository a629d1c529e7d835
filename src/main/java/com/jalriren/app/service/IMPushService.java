/*
 * Keeps the app's connection to the IM server through the PushConnection singleton. onCreate
 * reconnects and starts the keep-alive when the "logined" preference is true and the connection is
 * down. Each start command first puts the service in the foreground, then dispatches on the
 * RequestSender action extra: connect, reconnect, send, disconnect, destroy or the sound setting.
 * onDestroy starts this service again, with a connect action when it is not running and a login is
 * stored, and starts IMDeamonService if that is not running.
 */
package com.jalriren.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.activity.MainActivity;
import com.jalriren.app.log.AppLogger;
import com.jalriren.app.im.ConnectKeys;
import com.jalriren.app.im.PushConnection;
import com.jalriren.app.im.RequestSender;
import com.jalriren.app.util.SharedPrefs;
import com.jalriren.app.util.StringUtil;

/**
 * 即时服务，用来和服务器进行通信，获取服务器信息
 * 
 * 
 */
public class IMPushService extends Service {

	private PushConnection connection;
	private IBinder binder = new PushBinder(this);

	private void restartDeamonService() {
		System.out.println("IMPushService reStartService");
		Context context = getApplicationContext();
		boolean result = BaseApplication.isServiceRunning(context, IMDeamonService.class.getName());
		// A daemon that is already running gets no extra start command.
		if (!result) {
			context.startService(new Intent(context, IMDeamonService.class));
		}
	}
	
	private void restartPushService() {
		Context context = getApplicationContext();
		SharedPrefs sharedPrefs = SharedPrefs.getInstance(context);

		Intent restartIntent = new Intent(context, IMPushService.class);
		boolean pushServiceResult = BaseApplication.isServiceRunning(context, IMPushService.class.getName());
		boolean logined = sharedPrefs.getBoolean("logined", false);
		// The connect action is added only when this service is not running and a login is stored,
		// after resetting KEY_CONNECTED; otherwise the start intent has no action and the new
		// start only re-enters the foreground.
		if (!pushServiceResult && logined) {
			ConnectKeys.put(context, ConnectKeys.KEY_CONNECTED, false);
			restartIntent.putExtra(RequestSender.ACTION_KEY, RequestSender.ACTION_CONNECTION);
			restartIntent.putExtra("setAccount", true);
		}
		context.startService(restartIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("IMPushService onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		System.out.println("IMPushService onCreate");
		AppLogger.write(AppLogger.getInstance(), "IMPushService", "IMPushService onCreate", null);
		
		connection = PushConnection.getInstance(getApplicationContext());
		
		SharedPrefs sharedPrefs = SharedPrefs.getInstance(BaseApplication.getInstance());
		// 自动重新登录
		if (sharedPrefs.getBoolean("logined", false)) {
			System.out.println("reLogin");
			// The port falls back to -1 when none is stored, and the keep-alive starts only when a
			// connection attempt is made here.
			if (!connection.isConnected()) {
				String account = sharedPrefs.getString(ConnectKeys.KEY_ACCOUNT);
				int port_num = sharedPrefs.getInt(ConnectKeys.KEY_PORT, -1);
				connection.configure(account, port_num);
				connection.connect();
				
				RequestSender.startKeepAlive(getApplicationContext());
			}
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("IMPushService onDestroy");
		
		AppLogger.write(AppLogger.getInstance(), "IMPushService", "IMPushService onDestroy", null);
		super.onDestroy();
		
		// super.onDestroy runs first, and the restarts follow even when the service stopped itself
		// after a failed connect.
		restartPushService();
		restartDeamonService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system passes when recreating a sticky service with no pending
		// start, skips all handling.
		if (intent != null) {
			System.out.println("IMPushService onStartCommand");
			Notification notification = new Notification(R.drawable.app_icon,
					"Foreground Service Started.", System.currentTimeMillis());
			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			
			notification.setLatestEventInfo(this, "Foreground Service",
					"Foreground Service Started.", pendingIntent);
			// Every start command re-posts the notification with id 1, so repeated commands update
			// one notification rather than adding more.
			startForeground(1, notification);
			String action = intent.getStringExtra(RequestSender.ACTION_KEY);

			AppLogger.write(AppLogger.getInstance(), "IMPushService", "IMPushService onStartCommand action:" + action, null);
			// 连接服务器
			if (RequestSender.ACTION_CONNECTION.equals(action)) {
				System.out.println("连接IM服务器：ACTION_CONNECTION");
				try {
					String account = intent.getStringExtra(ConnectKeys.KEY_ACCOUNT);
					int port_num = intent.getIntExtra(ConnectKeys.KEY_PORT, -1);

					// When the intent has no account, both account and port come from preferences
					// and the intent's port is discarded.
					if (StringUtil.isEmpty(account)) {
						SharedPrefs sharedPrefs = SharedPrefs.getInstance(BaseApplication.getInstance());
						account = sharedPrefs.getString(ConnectKeys.KEY_ACCOUNT);
						port_num = sharedPrefs.getInt(ConnectKeys.KEY_PORT, -1);
					}

					connection.configure(account, port_num);
					connection.connect();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed connect stops the service, which leads to onDestroy and its restart
					// logic.
					stopSelf();
				}
			}

			// 重新连接服务器
			if (RequestSender.ACTION_RECONNECTION.equals(action)) {
				System.out.println("重连连接IM服务器：ACTION_CONNECTION");

				// An existing live connection returns early, skipping every later action check for
				// this intent.
				if (connection != null && connection.isConnected()) {
					return START_STICKY;
				}
				
				try {
					String account = intent.getStringExtra(ConnectKeys.KEY_ACCOUNT);
					int port_num = intent.getIntExtra(ConnectKeys.KEY_PORT, -1);

					if (StringUtil.isEmpty(account)) {
						SharedPrefs sharedPrefs = SharedPrefs.getInstance(BaseApplication.getInstance());
						account = sharedPrefs.getString(ConnectKeys.KEY_ACCOUNT);
						port_num = sharedPrefs.getInt(ConnectKeys.KEY_PORT, -1);
					}

					// Unlike the plain connect action, a reconnect also starts the keep-alive
					// after connecting.
					connection.configure(account, port_num);
					connection.connect();
					
					// 心跳保持长连接
					RequestSender.startKeepAlive(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					stopSelf();
				}
			}
			
			// 发送消息
			if (RequestSender.ACTION_SEND_MESSAGE.equals(action)) {
				System.out.println("IM发送消息："
						+ intent.getStringExtra(RequestSender.EXTRA_DATA));
				
				
				//如果是登录
				if (intent.getStringExtra(RequestSender.EXTRA_DATA).contains("login")) {
					// A payload containing the text "login" marks the connection as logging in
					// before it is sent.
					connection.setLoggingIn(true);
				}

				if (connection == null) {
					connection = PushConnection.getInstance(getApplicationContext());
				}
				
				connection.send(intent.getStringExtra(RequestSender.EXTRA_DATA));
			}
			
			// 断开连接
			if (RequestSender.ACTION_DISCONNECTION.equals(action)) {
				System.out.println("ACTION_DISCONNECTION connect.disconnect()");
				connection.setLoggingIn(false);

				// Clearing "logined" stops onCreate from reconnecting automatically and keeps
				// restartPushService from adding a connect action.
				SharedPrefs.getInstance(BaseApplication.getInstance()).put(
						"logined", Boolean.valueOf(false));

				connection.disconnect();
			}

			// 销毁
			if (RequestSender.ACTION_DESTORY.equals(action)) {
				System.out.println("ACTION_DESTORY connect.disconnect()");
				connection.setLoggingIn(false);
				SharedPrefs.getInstance(BaseApplication.getInstance()).put("logined", Boolean.valueOf(false));
				connection.disconnect();
				// stopSelf leads to onDestroy, which starts the service again; with "logined" now
				// false, that start carries no connect action.
				stopSelf();
			}
			
			// 登录IM服务器
			if (RequestSender.ACTION_LOGIN.equals(action)) {
				
			}

			// 设置是否开关
			if (RequestSender.ACTION_PLAY_SOUND.equals(action)) {
				// The stored "sound" value, true when the extra is missing, is what PushReceiver
				// and PushIntentService read before showing a notification.
				SharedPrefs.getInstance(BaseApplication.getInstance())
						.put("sound",
								Boolean.valueOf(intent.getBooleanExtra(
										RequestSender.EXTRA_DATA,
										true)));

				System.out.println("set PLAY_SOUND:"
						+ intent.getBooleanExtra(RequestSender.EXTRA_DATA, true));
			}

			if (RequestSender.ACTION_CHECK_VERSION.equals(action)) {
			}

		}
		// START_STICKY asks the system to recreate the service after it is killed; the null-intent
		// check above covers that restart.
		return START_STICKY;
	}
}
