/*
 * Interstitial lifecycle: create, call loadAd with a slot, check isAdReady, then call showAd on an
 * activity. Events go to the listener set by setListener.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;

public interface ITTInterstitialAd {
    void create(Context context);

    void loadAd(IAdSlot adSlot);

    void showAd(Activity activity);

    boolean isAdReady();

    void setListener(ITTInterstitialAdListener adListener);

    void destory();
}
