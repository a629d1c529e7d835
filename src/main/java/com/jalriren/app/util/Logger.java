package com.jalriren.app.util;

import android.util.Log;

/**
 * 带tag和异常的调试日志
 */
public class Logger {

    public static void log(String tag, String message, Throwable t) {
        if (t == null) {
            Log.d(tag, message);
        } else {
            Log.e(tag, message, t);
        }
    }
}
