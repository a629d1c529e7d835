/*
 * Writes Android log lines under one shared tag, prefixing each message with the calling class's
 * file name, line number and method taken from the current thread's stack. Only logDebug checks
 * the enabled flag; the other levels log without it.
 */
package com.bririra.mob.log;

import android.util.Log;

import java.util.Locale;

public class UpdaterLog {
    private static String tag = "HOT_UPDATER";
    private static boolean enabled = true;

    /**
     * Index 4 assumes a fixed depth: the stack-trace calls, this method and one public log method
     * sit above the caller. It must be called directly from a log method; another wrapper layer
     * would report the wrong frame.
     */
    private static StackTraceElement getCallerElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    private static String formatMessage(StackTraceElement element, String message) {
        String className = element.getClassName();
        // For example, "com.bririra.mob.log.BlockFiles$BlockSyncer$1" becomes "BlockFiles.java", so
        // inner and anonymous classes show their file name.
        className = className.substring(className.lastIndexOf(".") + 1);
        if (className.contains("$")) {
            className = className.split("\\$")[0];
        }
        className += ".java";
        int lineNumber = element.getLineNumber();
        String method = element.getMethodName();

        // Produces text such as "[ (BlockFiles.java:12)#deleteFile ]:message"; the line number is
        // negative when the runtime has none.
        return String.format(Locale.getDefault(), "[ (%s:%d)#%s ]", className, lineNumber, method) + ":" + message;
    }

    /**
     * Changes the tag used by every later log call.
     */
    public static void setTag(String tag) {
        UpdaterLog.tag = tag;
    }

    public static void logDebugThrowable(String info, Throwable e) {
        StackTraceElement caller = getCallerElement();
        String formatMessage = formatMessage(caller, info);
        Log.d(tag, formatMessage, e);
    }

    public static void logDebug(String info) {
        if (!enabled) {
            return;
        }
        StackTraceElement caller = getCallerElement();
        String formatMessage = formatMessage(caller, info);
        Log.d(tag, formatMessage);
    }

    public static void logWarnThrowable(String info, Throwable e) {
        StackTraceElement caller = getCallerElement();
        String formatMessage = formatMessage(caller, info);
        Log.w(tag, formatMessage, e);
    }

    public static void logWarn(String info) {
        StackTraceElement caller = getCallerElement();
        String formatMessage = formatMessage(caller, info);
        Log.w(tag, formatMessage);
    }

    public static void logErrorThrowable(String info, Throwable e) {
        StackTraceElement caller = getCallerElement();
        String formatMessage = formatMessage(caller, info);
        Log.e(tag, formatMessage, e);
    }

    public static void logInfo(String info) {
        StackTraceElement caller = getCallerElement();
        String formatMessage = formatMessage(caller, info);
        Log.i(tag, formatMessage);
    }

    public static void logError(String info) {
        StackTraceElement caller = getCallerElement();
        String formatMessage = formatMessage(caller, info);
        Log.e(tag, formatMessage);
    }
}
