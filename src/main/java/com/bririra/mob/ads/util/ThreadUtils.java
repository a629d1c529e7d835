package com.bririra.mob.ads.util;

import android.os.Handler;
import android.os.Looper;

import com.bririra.mob.log.TaskExecutor;

public class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runInBackground(Runnable runnable) {
        TaskExecutor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
