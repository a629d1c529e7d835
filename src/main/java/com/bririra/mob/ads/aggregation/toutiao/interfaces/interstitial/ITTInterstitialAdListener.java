/*
 * Events of one interstitial ad, from a ready or failed load through show, click and dismissal.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.interstitial;

public interface ITTInterstitialAdListener {
    void onAdReady();

    void onAdFailed(String code, String message);

    void onAdShow();

    void onAdClick();

    void onAdDismissed();
}
