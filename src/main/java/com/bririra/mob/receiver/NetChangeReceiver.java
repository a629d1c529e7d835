/*
 * Listens for connectivity broadcasts and, after a 30-second delay, asks BlockUpdateHandler
 * whether a download is needed. register2 creates and registers a receiver only when none is
 * stored, using double-checked locking on the class; unregister clears the stored instance and
 * unregisters it. A burst of network changes schedules just one task on the main-thread Handler,
 * because netChangeRunnable stays non-null until that task starts running.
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

import com.bririra.mob.block.BlockUpdateHandler;
import com.bririra.mob.log.UpdaterLog;

/**
 * 监听网络变化
 */
public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * The single registered receiver; it is volatile so the unlocked check in register2 sees
     * writes made under the lock.
     */
    private static volatile NetChangeReceiver instance;
    /**
     * Bound to the main looper, so the delayed check runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the pending-task guard is shared by every receiver object; non-null means a check
     * is already queued.
     */
    private static volatile Runnable netChangeRunnable;

    /**
     * 注册网络变化
     */
    public static void register2(Context context) {
        try {
            // The outer check avoids taking the lock; the inner check under the class lock stops
            // two threads from both registering.
            if (instance == null) {
                synchronized (NetChangeReceiver.class) {
                    if (instance == null) {
                        instance = new NetChangeReceiver();
                        // set the filter to listen
                        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        // Any exception thrown here is caught below and only logged.
                        context.registerReceiver(instance, filter);
                        UpdaterLog.logDebug("HandleDownloadReceiver register()");
                        return;
                    }
                }
            }
            // Reached when a receiver was already stored before or during the locked check.
            UpdaterLog.logDebug("HandleDownloadReceiver has been register()");
        } catch (Exception e) {
            UpdaterLog.logWarn("HandleDownloadReceiver register failed");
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
            handleNetChange(context, intent);
        }
    }

    /**
     * 网络变化
     */
    private void handleNetChange(final Context context, final Intent intent) {
        // 已有待执行的任务时不再重复投递
        if (netChangeRunnable != null) {
            UpdaterLog.logDebug("IN HandleDownloadReceiver, handleNetChange, mNetChangeRunnable is ready");
            return;
        }

        // The second check under the class lock stops two broadcasts handled at once from both
        // posting a task.
        synchronized (NetChangeReceiver.class) {
            if (netChangeRunnable != null) {
                UpdaterLog.logDebug("IN HandleDownloadReceiver, handleNetChange, mNetChangeRunnable is ready");
                return;
            }
            netChangeRunnable = new Runnable() {
                @Override
                public void run() {
                    UpdaterLog.logDebug("IN HandleDownloadReceiver, handleNetChange, go into mNetChangeRunnable");
                    // Cleared before the download check, so a later change can schedule a new one.
                    // For example, changes at 0 s and 10 s share the task that runs at 30 s, while
                    // a change at 31 s schedules another.
                    netChangeRunnable = null;
                    //检测下载
                    BlockUpdateHandler.getInstance().downloadIfNecessary2(context.getApplicationContext());
                }
            };

            // 30 * 1000 = 30000 ms delay before the download check.
            handler.postDelayed(netChangeRunnable, 30 * 1000);
            UpdaterLog.logDebug("IN HandleDownloadReceiver, handleNetChange, wait 30 secs...");
        }
    }

    /**
     * 取消注册网络变化
     */
    public static void unregister(Context context) {
        try {
            // Copied into a local, so the null check and unregisterReceiver use the same object
            // after the field is cleared.
            NetChangeReceiver netChangeReceiver = instance;
            if (netChangeReceiver != null) {
                instance = null;
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is caught and logged below.
                context.unregisterReceiver(netChangeReceiver);
                UpdaterLog.logDebug("HandleDownloadReceiver unRegister()");
            }
        } catch (Exception e) {
            UpdaterLog.logWarn("HandleDownloadReceiver unRegister failed");
        }
    }
}
