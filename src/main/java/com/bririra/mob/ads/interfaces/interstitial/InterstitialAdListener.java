/*
 * Interstitial callbacks for ready, show, click and dismiss, plus failure with a code and message.
 */
package com.bririra.mob.ads.interfaces.interstitial;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String resultCode, String msg);

}
