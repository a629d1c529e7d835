/*
 * Reconnects the IM push connection whenever any broadcast arrives, unless the manual-stop
 * preference is set; the action is only logged and does not affect the decision.
 */
package com.jalriren.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalriren.app.protocol.ImPrefs;
import com.jalriren.app.protocol.ImPushManager;
import com.jalriren.app.util.Logger2;

public class IMDaemonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.info("========监听到广播："+intent.getAction());
		boolean isManuStop=ImPrefs.getBoolean(context,ImPrefs.KEY_MANUAL_STOP);
		if(!isManuStop){//没有手动退出
			ImPushManager.reconnect(context);
		}
	}

}
