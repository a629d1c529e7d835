/*
 * Base receiver that turns IM-service and connectivity broadcasts into callbacks. onReceive stores
 * the context and switches on the action string. Heartbeat, connection success and network changes
 * are handled here; other actions are forwarded to methods that subclasses implement or override.
 * Subclasses must supply onMessage, onNetworkChanged and onStateChanged. The helper methods read
 * the context field, so they depend on onReceive having stored it first.
 */
package com.jalriren.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.protocol.MessageBuilder;
import com.jalriren.app.protocol.NetworkListener;
import com.jalriren.app.util.StringUtils;

/**
 * im 接收器 
 *
 */
public abstract class IMEnventListenerReceiver extends BroadcastReceiver implements NetworkListener{

	/**
	 * Context from the most recent onReceive call. handleNetworkChange, onConnectionSuccess and
	 * clearConnectionFlags read it.
	 */
	public Context context;
	
	/**
	 * The no-argument Handler binds to the thread that constructs the receiver, so delayed
	 * callbacks run on that thread.
	 */
	public Handler handler=new Handler();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts without an action return before the context is stored.
		if (StringUtils.isEmpty(action)) {
			return;
		}
		this.context=context;
		BaseApplication app;

        switch (action) {
            case "com.jalriren.app.im.SENT_SUCCESS":
                String body = intent.getStringExtra("sentBody");
                onSentSuccess(body);
                break;

            case "com.jalriren.app.im.SENT_FAILED":
                Exception e = (Exception) intent.getSerializableExtra("exception");
                String body2 = intent.getStringExtra("sentBody");
                onSentFailed(e, body2);
                break;

            case "com.jalriren.app.im.REPLY_RECEIVED":
                String replyBody = intent.getStringExtra("message");
                onMessage(replyBody);
                break;

            // This action is accepted but produces no callback; only REPLY_RECEIVED reaches
            // onMessage.
            case "com.jalriren.app.im.MESSAGE_RECEIVED":

                break;

            // 延迟 10 秒后回调连接失败
            case "com.jalriren.app.im.CONNECTION_FAILED":
                final Exception ex = (Exception) intent.getSerializableExtra("exception");
                // The failure is reported 10000 ms (10 s) later. The exception is held in a final
                // local so the Runnable can capture it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionFailed(ex);
                    }
                }, 10000);
                break;
            case "com.jalriren.app.im.CONNECTION_CLOSED":
                clearConnectionFlags();
                break;

            case "com.jalriren.app.im.UNCAUGHT_EXCEPTION":
                Exception e2 = (Exception) intent.getSerializableExtra("exception");
                onUncaughtException(e2);
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                // getActiveNetworkInfo may return null when offline; handleNetworkChange still
                // notifies subclasses in that case.
                ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == manager) return;
                NetworkInfo info = manager.getActiveNetworkInfo();
                handleNetworkChange(info);
                break;

            case "com.jalriren.app.im.CONNECTION_SUCCESS":
                onConnectionSuccess();
                break;

            case "com.jalriren.app.im.ACTION_HEARTBEAT":
                // Builds a heartbeat from the current timestamp and the signed-in user's full
                // phone, then sends it through ImPushManager.
                app = (BaseApplication) context.getApplicationContext();
                String session1 = app.userSession.getFullPhone(context);
                MessageBuilder builder = new MessageBuilder();
                String presenceBody = builder.buildHeartbeat(builder.timeStamp(), session1);
                ImPushManager.sendRequest(context, presenceBody);

                break;

            case "com.jalriren.app.im.CONNECTION_STATUS":
                // A missing extra defaults to false, so an absent status is reported as
                // disconnected. With no break, this case continues into default, which does
                // nothing.
                boolean isConnected = intent.getBooleanExtra("KEY_IM_CONNECTION_STATUS_jalriren", false);
                onStateChanged(isConnected);
            default:
                // 其他情况不处理
                break;
        }
	}
	
	private void clearConnectionFlags() {
		ImPrefs.getBoolean(context, ImPrefs.KEY_MANUAL_STOP);
		ImPrefs.getBoolean(context, ImPrefs.KEY_IM_DESTROYED);
	}
	
	private void handleNetworkChange(NetworkInfo info) {
		// When a network is present, reconnect from saved settings and fetch the account.
		// Subclasses are notified either way, and null means no active network.
		if (null != info) {
			ImPushManager.connectFromSaved(context);
			ImPushManager.getAccount(context);
		}
		onNetworkChanged(info);
	}
	
	/**
	 * 連接成功
	 */
	private void onConnectionSuccess() {
		
		ImPushManager.getAccount(context);
		// Clearing the manual-stop flag on success lets IMDaemonReceiver reconnect again on later
		// broadcasts.
		ImPrefs.putBoolean(context, ImPrefs.KEY_MANUAL_STOP, false);
		onStateChanged(true);
	}

	/**
	 * 當網路改變時
	 * @param networkInfo  
	 */
	@Override
	public abstract  void onNetworkChanged(NetworkInfo networkInfo);

	/**
	 * 当连接失败时
	 */
	private void onConnectionFailed(Exception e) {
	}
	
	
	/**
	 * 当收到异常时
	 */
	private void onUncaughtException(Throwable e) {
	}

	/**
	 * 当收到消息时
	 */
	@Override
	public abstract  void onMessage(String msg);


	/**
	 * 发送成功
	 * @param body  发送的消息对象
	 */
	public  void onSentSuccess(String body){
		// The default only prints the body. The method is public so subclasses can override it.
		System.out.println("发送成功："+body);
	}

	/**
	 * 发送失败
	 */
	private void onSentFailed(Exception e,String body) {
		System.out.println("==============onSentFailed===========");
	}
	
}
