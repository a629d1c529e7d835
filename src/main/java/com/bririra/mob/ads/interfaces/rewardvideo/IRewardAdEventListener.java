package com.bririra.mob.ads.interfaces.rewardvideo;

/**
 * Playback events for a shown reward video. The reward outcome arrives separately through
 * onRewardVerify.
 */
public interface IRewardAdEventListener {

    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    /**
     * 发放奖励的回调
     * @param rewardVerify 是否有效
     * @param rewardName 奖励的名称
     * @param rewardAmount 奖励的数量或余额
     */
    void onRewardVerify(boolean rewardVerify, final String rewardName, long rewardAmount);

    /*
     *视频播放完毕
     */
    void onVideoComplete();
}
