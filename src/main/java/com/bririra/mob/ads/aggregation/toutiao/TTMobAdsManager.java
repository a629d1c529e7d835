/*
 * Entry point for the Toutiao side of the aggregation layer. isExist checks by reflection whether
 * the Toutiao ad SDK is on the classpath, and each getter hands back a new wrapper object for one
 * ad format or for SDK setup. No instance is cached, so every call yields a separate object with
 * its own state.
 */
package com.bririra.mob.ads.aggregation.toutiao;

import com.bririra.mob.ads.aggregation.toutiao.banner.TTBannerAdManagerImpl;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.ITTInit;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.ITTMobAdsManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.banner.ITTBannerAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideo;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashManager;
import com.bririra.mob.ads.aggregation.toutiao.interstitial.ToutiaoInterstitialAd;
import com.bririra.mob.ads.aggregation.toutiao.nativ.ToutiaoNativeAdManager;
import com.bririra.mob.ads.aggregation.toutiao.rewardvideo.TTRewardVideo;
import com.bririra.mob.ads.aggregation.toutiao.splash.TTSplashManager;

public class TTMobAdsManager implements ITTMobAdsManager {
    @Override
    public boolean isExist() {
        try {
            // Loading the class by name lets the check run without a compile-time link to it. When
            // the class is absent, the exception is printed and false is returned.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ITTInit getInit() {
        return new TTSdkInit();
    }

    @Override
    public ITTBannerAdManager getBannerAd() {
        return new TTBannerAdManagerImpl();
    }

    /**
     * Returns the concrete ToutiaoInterstitialAd, which the interface's ITTInterstitialAd return
     * type allows as a covariant override.
     */
    @Override
    public ToutiaoInterstitialAd getInterstitialAd() {
        return new ToutiaoInterstitialAd();
    }

    @Override
    public ITTNativeAdManager getNativeAdManager() {
        return new ToutiaoNativeAdManager();
    }

    @Override
    public ITTRewardVideo getRewardVideo() {
        return new TTRewardVideo();
    }

    @Override
    public ITTSplashManager getSplashAd() {
        return new TTSplashManager();
    }
}
