/*
 * Process-wide facade that passes settings on to the AdSdk singleton and starts its initialization
 * when an app id is set. Each setter returns the same instance, so calls can be chained.
 */
package com.bririra.mob.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.bririra.mob.ads.core.AdSdk;

public class MobAdsManager {
    @SuppressLint("StaticFieldLeak")
    private static MobAdsManager sInstance;
    private final Context mContext;

    private MobAdsManager(Context context) {
        // Keeps only the application context, so the static singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static MobAdsManager getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (MobAdsManager.class) {
            if (sInstance == null) {
                sInstance = new MobAdsManager(context);
            }
            return sInstance;
        }
    }

    public MobAdsManager setAllowLandingPageShowWhenScreenLock(boolean allowLandingPageShowWhenScreenLock) {
        AdSdk.getInstance().setAllowLandingPageShowWhenScreenLock(allowLandingPageShowWhenScreenLock);
        return this;
    }

    public MobAdsManager setAppId(String appId) {
        // A changed id re-runs init even after an earlier initialization. An unchanged id
        // initializes only the first time, and that includes null matching an unset id through
        // TextUtils.equals.
        if (!TextUtils.equals(AdSdk.getInstance().getAppId(), appId)) {
            AdSdk.getInstance().setAppId(appId);
            AdSdk.getInstance().init(mContext);
        } else {
            AdSdk.getInstance().initIfNeeded(mContext);
        }
        return this;
    }

    public MobAdsManager setUserId(String userId) {
        AdSdk.getInstance().setUserId(userId);
        return this;
    }
}
