/*
 * Writes debug log lines under the tag YLY_MOB_ADS_SDK. Each line is prefixed with a file name
 * derived from the caller's class, plus the caller's line and method, found on the stack through
 * Logger.getCallerOf. Setting enabled to false stops all output before any stack lookup.
 */
package com.bririra.mob.ads.util;

import android.util.Log;

import com.bririra.mob.utils.Logger;

import java.util.Locale;

public class AdLogger {

    public static boolean enabled = true;

    // The caller is the first frame after the AdLogger frames, whichever debug overload it called.
    private static StackTraceElement getCallerElement() {
        return Logger.getCallerOf(AdLogger.class);
    }

    /**
     * Example: class "com.bririra.mob.ads.banner.BannerAd$1", method "run", line 434 gives "[
     * (BannerAd.java:434)#run ]:msg".
     */
    private static String formatLogMessage(StackTraceElement caller, String msg) {
        String fullClassName = caller.getClassName();
        // With no dot in the name, lastIndexOf gives -1 and the whole name is kept; the split then
        // drops any nested or anonymous class suffix.
        String simpleClassName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
        if (simpleClassName.contains("$")) {
            simpleClassName = simpleClassName.split("\\$")[0];
        }

        String fileName = simpleClassName + ".java";
        String methodName = caller.getMethodName();
        int lineNumber = caller.getLineNumber();

        return String.format(Locale.getDefault(), "[ (%s:%d)#%s ]", fileName, lineNumber, methodName)+":" +msg;
    }

    public static void debug(String msg) {
        // A null throwable logs the message alone.
        debug(msg, null);
    }

    public static void debug(String msg, Throwable throwable) {
        if (!enabled) {
            return;
        }
        StackTraceElement caller = getCallerElement();
        String logMsg = formatLogMessage(caller, msg);
        Log.d("YLY_MOB_ADS_SDK", logMsg, throwable);
    }
}
