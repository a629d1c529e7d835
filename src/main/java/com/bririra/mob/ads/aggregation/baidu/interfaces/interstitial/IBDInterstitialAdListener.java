package com.bririra.mob.ads.aggregation.baidu.interfaces.interstitial;

/**
 * Events of a Baidu interstitial ad.
 */
public interface IBDInterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(IBDInterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
