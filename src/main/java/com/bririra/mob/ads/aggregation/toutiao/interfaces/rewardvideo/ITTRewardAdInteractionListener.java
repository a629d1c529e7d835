package com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo;

/**
 * 激励视频广告互动回调
 */
public interface ITTRewardAdInteractionListener {

    /**
     * 视频广告 展示回调
     */
    void onAdShow();

    /**
     * 视频广告 点击回调
     */
    void onAdVideoBarClick();

    /**
     * 视频广告 关闭回调
     */
    void onAdClose();

    /**
     * 视频广告播放完成回调
     */
    void onVideoComplete();

    /**
     * 视频广告播放出错回调
     */
    void onVideoError();

    /**
     * 视频广告奖励验证回调
     */
    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
}
