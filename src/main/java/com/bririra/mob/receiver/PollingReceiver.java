/*
 * Listens for connectivity broadcasts and, 30 seconds after the first change in a burst, calls
 * BlockUpdateManager.requestUpdate(false). register3 creates and registers a receiver only when
 * none is stored, using double-checked locking on the class; unregister clears the stored instance
 * and unregisters it. pollingRunnable stays non-null from posting until the task starts, so
 * further changes in that window schedule nothing. The task checks instance when it runs and does
 * nothing if unregister has cleared it in the meantime.
 */
package com.bririra.mob.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bririra.mob.block.BlockUpdateManager;
import com.bririra.mob.log.UpdaterLog;

/**
 * 监听网络变化
 */
public class PollingReceiver extends BroadcastReceiver {

    /**
     * The single registered receiver; it is volatile for the double-checked locking in register3
     * and the check inside the delayed task.
     */
    private static volatile PollingReceiver instance;
    /**
     * Bound to the main looper, so the update request runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the guard is shared by every receiver object; non-null means a request is already
     * queued.
     */
    private static volatile Runnable pollingRunnable;

    /**
     * 注册网络变化
     */
    public static void register3(Context context) {
        UpdaterLog.logDebug("HandlePollingReceiver: try register");
        try {
            // The outer check avoids taking the lock; the inner check under the class lock stops
            // two threads from both registering.
            if (instance == null) {
                synchronized (PollingReceiver.class) {
                    if (instance == null) {
                        instance = new PollingReceiver();
                        // set the filter to listen
                        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        // Any exception thrown here is caught below and only logged.
                        context.registerReceiver(instance, filter);
                        UpdaterLog.logDebug("HandlePollingReceiver register()");
                        return;
                    }
                }
            }
            // Reached when a receiver was already stored before or during the locked check.
            UpdaterLog.logDebug("HandlePollingReceiver has been register()");
        } catch (Exception e) {
            UpdaterLog.logWarn("HandlePollingReceiver register failed");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and empty actions are ignored, and only the connectivity action reaches
        // handleNetChange.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
            // ”网络状态发生变化“的广播
            handleNetChange();
        }
    }

    private void handleNetChange() {
        // 已有待执行的任务时不再重复投递
        if (pollingRunnable != null) {
            UpdaterLog.logDebug("HandlePollingReceiver, handleNetChange, mNetChangeRunnable is ready");
            return;
        }

        // The second check under the class lock stops two broadcasts handled at once from both
        // posting a task.
        synchronized (PollingReceiver.class) {
            if (pollingRunnable != null) {
                UpdaterLog.logDebug("HandlePollingReceiver, handleNetChange, mNetChangeRunnable is ready");
                return;
            }
            pollingRunnable = new Runnable() {
                @Override
                public void run() {
                    UpdaterLog.logDebug("HandlePollingReceiver, handleNetChange, execute");
                    // Cleared first, so the next network change can schedule another request even
                    // when this run returns early below.
                    pollingRunnable = null;
                    // A null instance means unregister ran during the 30-second wait, so the
                    // update request is skipped.
                    if (instance == null) {
                        UpdaterLog.logDebug("HandlePollingReceiver, handleNetChange, receiver has been unRegister");
                        return;
                    }
                    // For example, changes at 0 s and 10 s lead to a single requestUpdate call at
                    // 30 s.
                    BlockUpdateManager.requestUpdate(false);
                }
            };

            // 30 * 1000 = 30000 ms delay before the update request.
            handler.postDelayed(pollingRunnable, 30 * 1000);
            UpdaterLog.logDebug("HandlePollingReceiver, handleNetChange, wait 30 secs...");
        }
    }

    /**
     * 取消注册网络变化
     */
    public static void unregister(Context context) {
        UpdaterLog.logDebug("HandlePollingReceiver: try unRegister");
        try {
            // Copied into a local, so the null check and unregisterReceiver use the same object
            // after the field is cleared.
            PollingReceiver pollingReceiver = instance;
            if (pollingReceiver != null) {
                // Cleared before unregistering, so a task already posted sees null and skips its
                // update request.
                instance = null;
                context.unregisterReceiver(pollingReceiver);
                UpdaterLog.logDebug("HandlePollingReceiver unRegister");
            }
        } catch (Exception e) {
            UpdaterLog.logWarn("HandlePollingReceiver unRegister failed");
        }
    }
}
