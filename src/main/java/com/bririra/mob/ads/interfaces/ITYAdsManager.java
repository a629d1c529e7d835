/*
 * Entry point that creates one handle for each ad format. init receives a context, the slot
 * configuration and the report hook. The create methods return splash, interstitial, native,
 * reward video and banner handles. Splash and banner draw into a ViewGroup container given at
 * creation. Splash also takes its request and listener up front, while the other formats get them
 * later through their own handles.
 */
package com.bririra.mob.ads.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.bririra.mob.ads.interfaces.banner.IBannerAd;
import com.bririra.mob.ads.interfaces.interstitial.IInterstitialAd;
import com.bririra.mob.ads.interfaces.nativ.INativeAdListener;
import com.bririra.mob.ads.interfaces.nativ.INativeAdManager;
import com.bririra.mob.ads.interfaces.rewardvideo.IRewardVideoManager;
import com.bririra.mob.ads.interfaces.splash.ISplashAd;
import com.bririra.mob.ads.interfaces.splash.ISplashAdRequest;
import com.bririra.mob.ads.interfaces.splash.SplashAdListener;

public interface ITYAdsManager {
    
    void init(Context context, ISDKSlot slot, IDispatcherReport report);

    ISplashAd createSplashAd(Context mContext, ViewGroup container, ISplashAdRequest request, SplashAdListener adIntractionLinstener);


    IInterstitialAd createInterstitialAd(Context mContext);


    INativeAdManager createNativeAdManager(Context mContext, INativeAdListener nativeAdListener, boolean allowShowVideo);

    IRewardVideoManager createRewardVideoManager(Context mContext);

    IBannerAd createBannerAd(Context context, ViewGroup container);

}
