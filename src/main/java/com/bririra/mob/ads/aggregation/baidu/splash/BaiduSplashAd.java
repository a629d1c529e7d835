/*
 * Adapts Baidu's SplashAd to the IBDSplashAd interface. create turns on HTTPS support through
 * AdSettings, then builds a SplashAd in the given container. Its listener forwards click, dismiss,
 * failure and present events to the caller's listener when that listener is non-null. destroy
 * releases the SplashAd once create has built one.
 */
package com.bririra.mob.ads.aggregation.baidu.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bririra.mob.ads.aggregation.baidu.interfaces.splash.IBDSplashAd;
import com.bririra.mob.ads.aggregation.baidu.interfaces.splash.IBDSplashAdListener;

public class BaiduSplashAd implements IBDSplashAd {

    private SplashAd splashAd;

    public BaiduSplashAd() {
    }

    @Override
    public void create(Context mContext, ViewGroup container, final IBDSplashAdListener ibdSplashAdListener, String codeId) {

        // This is set before the SplashAd is constructed so it is already in effect when the ad is
        // built. It is a static setting, so it is not limited to this instance.
        AdSettings.setSupportHttps(true);
        splashAd = new SplashAd(mContext, container, new SplashAdListener() {

            @Override
            public void onAdClick() {
                // A null listener is allowed, and each handler then drops its event instead of
                // throwing.
                if (ibdSplashAdListener != null) {
                    ibdSplashAdListener.onAdClick();
                }
            }

            @Override
            public void onAdDismissed() {
                if (ibdSplashAdListener != null) {
                    ibdSplashAdListener.onAdDismissed();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                if (ibdSplashAdListener != null) {
                    ibdSplashAdListener.onAdFailed(reason);
                }
            }

            @Override
            public void onAdPresent() {
                if (ibdSplashAdListener != null) {
                    ibdSplashAdListener.onAdPresent();
                }
            }
        }, codeId);
    }

    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();
        }
    }
}
