package com.obrivel.mob.util;

import android.content.Context;

public class DeviceInfo {
    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent", "");
    }
}
