/*
 * Handle for a loaded reward video: callers attach interaction and download listeners, choose
 * whether the download bar shows, then call showRewardVideoAd with an Activity.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo;

import android.app.Activity;

/**
 * 视频广告
 */
public interface ITTRewardVideoAd {

    void setRewardAdInteractionListener(ITTRewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    void setShowDownLoadBar(boolean show);

    void setDownloadListener(ITTAppDownloadListener listener);

    /**
     * 获取广告的交互类型
     */
    int getInteractionType();

}
