/*
 * Splash ad loader: create receives a Context, and loadSplashAd takes the request settings as an
 * IAdSlot and reports results to an ITTSplashAdListener.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.splash;

import android.content.Context;

import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;

/**
 * 开屏广告管理器
 */
public interface ITTSplashManager {

    void create(Context context);

    void loadSplashAd(IAdSlot adSlot, ITTSplashAdListener listener);

    void destory();
}
