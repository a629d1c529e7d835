/*
 * Static helpers for recognising HTTP redirect codes and for checking the active network through
 * ConnectivityManager.
 */
package com.bririra.mob.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;

public class NetworkUtils {

    /**
     * Counts 300, 301, 302, 303, 307 and 308 as redirects; 304 and 305 are not.
     */
    public static boolean isRedirectCode(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_MULT_CHOICE
                || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                || responseCode == 307      // Temporary Redirect
                || responseCode == 308;     // Permanent Redirect
    }

    /**
     * True only when an active network exists, reports itself available and is of Wi-Fi type; a
     * missing ConnectivityManager or no active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null) {
            return info.isAvailable() && (info.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return false;
    }

    /**
     * Same lookup as isWifiConnected without the type check, so any available active network
     * counts.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }
}
