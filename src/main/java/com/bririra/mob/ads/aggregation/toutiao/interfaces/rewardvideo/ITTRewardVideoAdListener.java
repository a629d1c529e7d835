package com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo;

/**
 * 广告事件回调
 */
public interface ITTRewardVideoAdListener {

    /**
     * 回调错误码
     */
    void onError(int code, String message);

    /**
     * 缓存成功回调
     */
    void onRewardVideoCached();

    /**
     * 加载激励视频广告成功
     */
    void onRewardVideoAdLoad(ITTRewardVideoAd ad);

}
