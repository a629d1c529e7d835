/*
 * Factory contract for the Toutiao integration. isExist reports whether the SDK can be used and
 * getInit supplies the setup step. The other methods supply one handler per ad format: banner,
 * interstitial, native, reward video and splash.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces;

import com.bririra.mob.ads.aggregation.toutiao.interfaces.banner.ITTBannerAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.interstitial.ITTInterstitialAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideo;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashManager;

public interface ITTMobAdsManager {
    boolean isExist();

    ITTInit getInit();

    ITTBannerAdManager getBannerAd();

    ITTInterstitialAd getInterstitialAd();

    ITTNativeAdManager getNativeAdManager();

    ITTRewardVideo getRewardVideo();

    ITTSplashManager getSplashAd();
}
