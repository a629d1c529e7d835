/*
 * Interstitial handle that is loaded through a request, polled with isAdReady, shown on a given
 * Activity and torn down with destroy.
 */
package com.bririra.mob.ads.interfaces.interstitial;

import android.app.Activity;

public interface IInterstitialAd {

    void setListener(InterstitialAdListener interstitialAdListener);

    void loadAd(IInterstitialAdRequest iRequest);

    boolean isAdReady();

    void show(Activity activity);

    void destroy();

}
