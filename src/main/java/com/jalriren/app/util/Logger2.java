package com.jalriren.app.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger2 {

    /** Log Tag */
    public static final String TAG = LogConfig.TAG;

    /** 是否生效 */
    private static boolean enabled = false;

    /**
     * Build log message.
     */
    protected static String buildLogMessage(String message)
    {
        // Index 2 is the caller of the public logging method: 0 is buildLogMessage and 1 is the
        // Logger2 method. Calling buildLogMessage through any other helper shifts the frame and
        // names the wrong caller.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        return caller.getClassName() +
                "." + caller.getMethodName() + "(): " + message;
	}
	
	/**
	 * Debug with tag .
	 * @param tag 日志tag
	 * @param message 日志内容
	 */
	public static void debugWithTag(String tag, String message) {
		// enabled starts false. While it is false, every method returns before taking a stack
		// trace.
		if (!enabled)
			return;
		
		Log.d(tag, buildLogMessage(message));
	}
    /**
     * Debug.
     * @param message 日志内容
     */
	public static void debug(String message) {
		if (!enabled)
			return;
		
		Log.d(TAG, buildLogMessage(message));
    }
	
	/**
	 * Info with tag.
	 * @param tag 日志tag
	 * @param message 日志内容
	 */
	public static void infoWithTag(String tag, String message) {
		if (!enabled)
			return;
		
		Log.i(tag, buildLogMessage(message));
	}
	
	/**
	 * Error.
     * @param message 日志内容
     */
	public static void error(String message) {
		if (!enabled)
			return;
		
		Log.e(TAG, buildLogMessage(message));
    }
	
	/**
	 * Warn with tag.
	 * @param tag 日志tag
	 * @param message 日志内容
	 */
    public static void warnWithTag(String tag, String message) {
		if (!enabled)
			return;
		
		Log.w(tag, buildLogMessage(message));
	}
	
	/**
	 * Info.
	 * @param message 日志内容
	 */
    public static void info(String message) {
		if (!enabled)
			return;
		
		Log.i(TAG, buildLogMessage(message));
    }

}
