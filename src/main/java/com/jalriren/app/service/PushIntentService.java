/*
 * Receives the push library's callbacks and mirrors PushReceiver: a new client id becomes the
 * app's pushToken, and a payload message is shown as a notification and rebroadcast inside the
 * app. Online state, command results and the service pid are ignored.
 */
package com.jalriren.app.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.activity.MainActivity;
import com.jalriren.app.util.SharedPrefs;

public class PushIntentService extends GTIntentService {

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
		// The id gets a "###" suffix, so client id abc becomes token abc###, sent under the same
		// token action that PushReceiver uses.
		String token_ixintui = clientid + "###";
		BaseApplication.getInstance().pushToken = token_ixintui;
		Intent intent2 = new Intent();
		intent2.setAction("com.aliguli.jalriren.ACTION_IXINTUI_TOKEN");
		intent2.setPackage(context.getPackageName());
		intent2.putExtra("token", token_ixintui);
		BaseApplication.getInstance().sendBroadcast(intent2);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		// The payload bytes are decoded with the platform default charset three times: once for
		// the log, once for the notification and once for the broadcast.
		Log.e("GTIntentService", "onReceiveMessageData -> " + "msg = "
				+ new String(msg.getPayload()));

		BaseApplication app = BaseApplication.getInstance();
		Class<MainActivity> baseDialogClazz = MainActivity.class;
		// Sound follows the "sound" preference that IMPushService writes, defaulting to true.
		boolean playSound = SharedPrefs.getInstance(context).getBoolean("sound",
				true);
		app.showNotification(context, baseDialogClazz, context.getString(R.string.app_name),
				context.getString(R.string.app_name),
				new String(msg.getPayload()), playSound);

		Intent intent2 = new Intent();
		intent2.setAction("com.aliguli.jalriren.ACTION_SHEDDING");
		intent2.setPackage(context.getPackageName());
		intent2.putExtra("msg", new String(msg.getPayload()));
		BaseApplication.getInstance().sendBroadcast(intent2);
	}
	
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}
	
}
