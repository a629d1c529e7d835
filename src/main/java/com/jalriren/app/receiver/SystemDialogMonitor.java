/*
 * Detects Home and Recent Apps presses from the system's close-system-dialogs broadcast and
 * forwards them to one settable callback and a listener list. getInstance returns the single
 * shared DialogMonitor and runs init, which builds the receiver and filter only on the first call.
 * register and unregister then attach or detach that receiver on a Context. A shared flag makes
 * repeated calls no-ops.
 */
package com.jalriren.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * [系统对话框监听器]
 * 
 */
public class SystemDialogMonitor {

	/**
	 * Calling init here guarantees that the receiver and filter exist before register uses them.
	 */
	public static DialogMonitor getInstance() {
		DialogMonitor monitor = DialogMonitor.instance;
		monitor.init();
		return monitor;
	}

	// INNER CLASS
	// /////////////////////////////////////////////////////////////////////

	public static class DialogMonitor {

		// VARIABLES
		private static AtomicBoolean initPending = new AtomicBoolean(true);
		/**
		 * This flag is static, so registration state is shared across the process. register and
		 * unregister synchronize on the single instance so the flag and the actual receiver state
		 * change together.
		 */
		private static AtomicBoolean registered = new AtomicBoolean(false);
		private static DialogMonitor instance = new DialogMonitor();
		private DialogReceiver receiver;
		private IntentFilter filter;
		private Callback callback;
		private List<Callback> listeners = new ArrayList<>();

		// METHODS

		private void handleIntent(Intent intent) {
			String action;

			action = intent.getAction();

			if (action == null) {
				return;
			}

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The reason extra names what closed the system dialogs.
				String status = intent.getStringExtra("reason");
				dispatchReason(status);
			}
		}

		private void dispatchReason(String reason) {
			// 广播可能不带 reason
			if (reason == null) {
				return;
			}
			// "homekey" maps to onHomeKey, and both "recentapps" and "assist" map to onRecentApps.
			// Any other reason is ignored.
			switch (reason) {
			case "homekey":
				// The single callback fires first, then each entry in the listener list.
				if (callback!=null) {
					callback.onHomeKey();
				}
				for(Callback l: listeners){
					l.onHomeKey();
				}
				break;
			case "recentapps":
			case "assist":
				if (callback!=null) {
					callback.onRecentApps();
				}
				for(Callback l: listeners){
					l.onRecentApps();
				}
				break;
			}

		}

		public void init() {
			// initPending is static and set to false after the first run, so later getInstance
			// calls keep the same receiver, filter and list.
			if (initPending.get()) {
				listeners = new ArrayList<>();
				receiver = new DialogReceiver();
				filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				initPending.set(false);
			}
		}

		public synchronized void register(Context context) {
			if (!registered.get()) {
				context.registerReceiver(receiver, filter);
				registered.set(true);
			}
		}

		public void setCallback(Callback cb){
			callback = cb;
		}
		
		public synchronized void unregister(Context context) {
			if (registered.get()) {
				context.unregisterReceiver(receiver);
				registered.set(false);
			}
		}

		public interface Callback {
			void onHomeKey();

			void onRecentApps();
		}

		class DialogReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleIntent(intent);
			}
		}
	}
}
