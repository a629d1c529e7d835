package com.bririra.mob.ads.aggregation.baidu.interfaces.rewardvideo;

/**
 * Events of a Baidu reward video.
 */
public interface IBDRewardVideoLinstener {
    void onAdShow();

    void onAdClick();

    void onAdClose(float playScale);

    void onAdFailed(String reason);

    void playCompletion();

    void onVideoDownloadSuccess();

    void onVideoDownloadFailed();
}
