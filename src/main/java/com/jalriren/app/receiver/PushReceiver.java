/*
 * Handles the push library's broadcasts by action. A message is shown as a notification, with
 * sound unless the "sound" preference is false, and is re-sent to this app's own receivers under
 * ACTION_SHEDDING with a "msg" extra. A command result is logged, and any addition extra is saved
 * as the application's pushToken and re-sent under ACTION_IXINTUI_TOKEN, the same action
 * PushIntentService uses. A notification click is only logged, and other actions are ignored.
 */
package com.jalriren.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.R;
import com.jalriren.app.activity.MainActivity;
import com.jalriren.app.util.SharedPrefs;

public class PushReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// equals is called on the action itself, so the incoming intent must carry an action.
		if(action.equals("com.ixintui.action.MESSAGE")){
			String msg_ixintui = intent
					.getStringExtra("com.ixintui.MESSAGE");
			Log.d("ixintui_demo",
					"message received, msg is: "
							+ msg_ixintui
							+ "extra: "
							+ intent.getStringExtra("com.ixintui.ADDITION"));

			BaseApplication app = BaseApplication.getInstance();
			Class<MainActivity> baseDialogClazz = MainActivity.class;
			boolean playSound = SharedPrefs.getInstance(context).getBoolean("sound", true);
			app.showNotification(context, baseDialogClazz,
					context.getString(R.string.app_name),
					context.getString(R.string.app_name), msg_ixintui, playSound);
			
			Intent intent2 = new Intent();
			intent2.setAction("com.aliguli.jalriren.ACTION_SHEDDING");  
			// setPackage limits the broadcast to receivers inside this app.
			intent2.setPackage(context.getPackageName());
			intent2.putExtra("msg", msg_ixintui);
			BaseApplication.getInstance().sendBroadcast(intent2);
			System.out.println("ixintui ACTION_SHEDDING");
		} else if (action.equals("com.ixintui.action.RESULT")) {
			/**
			 * 主程序接收命令返回结果
			 */
			String command_ixintui = intent
					.getStringExtra("com.ixintui.COMMAND");

			// A missing code defaults to 0 and is logged as success.
			int result_code = intent.getIntExtra("com.ixintui.CODE", 0);

			if (result_code != 0) {
				Log.d("ixintui_demo",
						"command is: "
								+ command_ixintui
								+ " result error: "
								+ intent.getStringExtra("com.ixintui.ERROR"));
			} else {
				Log.d("ixintui_demo", "command is: "
						+ command_ixintui + "result OK");
			}

			String token_ixintui = intent
					.getStringExtra("com.ixintui.ADDITION");
			// Only a non-null addition replaces the stored token, so a result without one keeps
			// the previous token.
			if (token_ixintui != null) {
				Log.d("ixintui_demo",
						"result extra: " + token_ixintui);
				BaseApplication.getInstance().pushToken = token_ixintui;
				
				Intent intent2 = new Intent();
				intent2.setAction("com.aliguli.jalriren.ACTION_IXINTUI_TOKEN");  
				intent2.setPackage(context.getPackageName());
				intent2.putExtra("token", token_ixintui);
				BaseApplication.getInstance().sendBroadcast(intent2);
			}
		} else if (action
				.equals("com.ixintui.action.notification.CLICK")) {
			/**
			 * 主程序接收通知点击intent
			 */
			Log.d("ixintui_demo",
					"notification click received, msg is: "
							+ intent.getStringExtra("com.ixintui.MESSAGE"));

		}
		
	}

}
