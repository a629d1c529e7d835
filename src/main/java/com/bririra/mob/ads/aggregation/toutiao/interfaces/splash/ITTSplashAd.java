/*
 * Handle for a loaded splash ad: getSplashView gives the View to place on screen, and separate
 * listeners receive interaction events and app download progress.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.splash;

import android.view.View;

import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTAppDownloadListener;

/**
 * 开屏广告
 */
public interface ITTSplashAd {

    View getSplashView();

    void setSplashInteractionListener(ITTSplashAdInteractionListener listener);

    void setDownloadListener(ITTAppDownloadListener listener);

    void setNotAllowSdkCountdown();

    /**
     * 获取广告的交互类型
     */
    int getInteractionType();
}
