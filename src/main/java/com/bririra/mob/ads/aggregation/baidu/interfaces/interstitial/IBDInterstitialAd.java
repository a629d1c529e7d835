package com.bririra.mob.ads.aggregation.baidu.interfaces.interstitial;

import android.app.Activity;
import android.content.Context;

/**
 * A Baidu interstitial ad as the block uses it.
 */
public interface IBDInterstitialAd {
    void create(Context applicationContext, String adPlaceId);

    void destory();

    boolean isAdReady();

    void loadAd();

    void setListener(IBDInterstitialAdListener ibdInterstitialAdListener);

    void showAd(Activity activity);
}
