/*
 * Callbacks a splash ad reports: click, dismissal, failure with a message, and presentation.
 */
package com.bririra.mob.ads.aggregation.baidu.interfaces.splash;

public interface IBDSplashAdListener {
    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String error);

    void onAdPresent();
}
