package com.bririra.mob.utils;

import android.util.Log;

import java.util.Locale;

public class Logger {

	private static String TAG = "YLY_SDK";

	private static StackTraceElement getCallerStackTrace() {
		return getCallerOf(Logger.class);
	}

	/**
	 * The caller of a logging class: the first frame after that class's frames, whatever wrapper
	 * calls lie between its public method and here.
	 */
	public static StackTraceElement getCallerOf(Class<?> logger) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		boolean seenLogger = false;
		for (StackTraceElement element : stack) {
			if (element.getClassName().equals(logger.getName())) {
				seenLogger = true;
			} else if (seenLogger) {
				return element;
			}
		}
		return stack[stack.length - 1];
	}
	
	private static String formatMessage(StackTraceElement callerStack, String msg) {
		
		String fullClassName = callerStack.getClassName();
		String fileName = fullClassName.substring(fullClassName.lastIndexOf(".")+1);
		// Nested and anonymous classes are cut to the outer name, so "a.b.Foo$1" gives "Foo".
		if (fileName.contains("$")){
			fileName = fileName.split("\\$")[0];
		}
		
		// Example output: "[ (Foo.java:42)#run ]:msg".
		String format = "[ (%s:%d)#%s ]";
		String loggingMessage = String.format(Locale.getDefault(), format, 
				fileName + ".java",
				callerStack.getLineNumber(), 
				callerStack.getMethodName());
		loggingMessage += ":" + msg;
		return loggingMessage;
	}

	public static void debug(String msg) {
		debug(msg, null);
	}

	public static void debug(String msg, Throwable tr) {
		StackTraceElement callerStack = getCallerStackTrace();
		String loggingMessage = formatMessage(callerStack, msg);
		Log.d(TAG, loggingMessage, tr);
	}

	public static void warn(String msg) {
		StackTraceElement callerStack = getCallerStackTrace();
		String loggingMessage = formatMessage(callerStack, msg);
		Log.w(TAG, loggingMessage);
	}
	
	public static void info(String msg){
		StackTraceElement callerStack = getCallerStackTrace();
		String loggingMessage = formatMessage(callerStack, msg);
		Log.i(TAG, loggingMessage);
	}
}
