/*
 * Reads and writes single values in one private SharedPreferences file named by HotUpdaterConfig.
 * Getters fall back to an empty string, 0 or 0L for an absent key, except the boolean getter,
 * which takes its default from the caller. Setters use apply, so a change is seen in memory at
 * once and written to disk in the background.
 */
package com.bririra.mob.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririra.mob.config.HotUpdaterConfig;

public class PrefsUtils {
    /**
     * A key stored under another type makes SharedPreferences throw ClassCastException, which none
     * of these getters catches.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static int getInt2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static long getLong2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE);
        return sp.getLong(key, 0L);
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Each setter opens its own editor and applies a single key.
     */
    public static void setInt(Context context, String key, int value) {
        context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(HotUpdaterConfig.getInstance().getHotUpdaterInfoName(), Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

}
