/*
 * Thin wrappers over the "IM_CONFIG_INFO" SharedPreferences file that store IM settings such as
 * the account, the manual-stop and destroyed flags, and the server host and port. Every write uses
 * commit, so it is finished before the call returns. Reads default to false, 0 or null when a key
 * is missing.
 */
package com.jalriren.app.protocol;

import android.content.Context;

public class ImPrefs {
  public static String PREFS_NAME = "IM_CONFIG_INFO";

  public static String KEY_ACCOUNT = "KEY_ACCOUNT";
  public static String KEY_MANUAL_STOP = "KEY_MANUAL_STOP";
  public static String KEY_IM_DESTROYED = "KEY_IM_DESTORYED";

  public static String KEY_IM_SERVER_HOST = "KEY_IM_SERVIER_HOST";
  public static String KEY_IM_SERVER_PORT = "KEY_IM_SERVIER_PORT";
  public static String KEY_IM_SERVER_JSON = "KEY_IM_SERVIER_JSON";

  public static void putInt(Context context, String key, int value) {
    // MODE_MULTI_PROCESS asks the platform to reload the file, so values written in one process
    // can be read in another.
    context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS)
      .edit().putInt(key, value).commit();
  }

  public static void putString(Context context, String key, String value) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS)
      .edit().putString(key, value).commit();
  }

  public static void putBoolean(Context context, String key, boolean value) {

    context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS)
      .edit().putBoolean(key, value).commit();
  }

  public static boolean getBoolean(Context context, String key) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS)
      .getBoolean(key, false);
  }

  public static int getInt(Context context, String key) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS)
      .getInt(key, 0);
  }

  public static String getString(Context context, String key) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS)
      .getString(key, null);
  }

}
