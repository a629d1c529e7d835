/*
 * Reports whether the device is on Wi-Fi, mobile data or neither, from the per-type connection
 * states ConnectivityManager gives. getNetworkType refreshes the public wifiState and mobileState
 * fields on every call, so the raw states can be read from them afterwards.
 */
package com.jalriren.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateMonitor {

    /** 上下文 */
    private Context context;
    public NetworkInfo.State wifiState = null;
    public NetworkInfo.State mobileState = null;

    public NetworkStateMonitor(Context context) {
        this.context = context;
    }

    /**
     * 返回网络类型
     */
    public NetworkType getNetworkType() {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // 设备可能不支持某种网络类型，此时返回null
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiState = null != wifiInfo ? wifiInfo.getState() : null;
        mobileState = null != mobileInfo ? mobileInfo.getState() : null;

        // Mobile is returned only when Wi-Fi is not connected; with both connected, the later
        // check returns WIFI.
        if(null != wifiState && null != mobileState) {
            if(NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {
                return NetworkType.MOBILE;
            }
        }
        if(null != wifiState && null != mobileState) {
            if(NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
                return NetworkType.NONE;
            }
        }
        // Reached when either state is null or Wi-Fi is connected; a device with no Wi-Fi info
        // returns NONE even when mobile data is connected.
        if(null != wifiState) {
            if(NetworkInfo.State.CONNECTED == wifiState) {
                return NetworkType.WIFI;
            }
        }
        return NetworkType.NONE;
    }

    public enum NetworkType {
        WIFI, MOBILE, NONE
    }
}
