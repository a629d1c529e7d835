package com.bririra.mob.ads.aggregation.toutiao.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The Toutiao SDK's set-up and its ad manager.
 */
public class AdSdkProvider {

    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.init(context, config);
    }

    public static TTAdManager getInstance() {
        return TTAdSdk.getAdManager();
    }
}
