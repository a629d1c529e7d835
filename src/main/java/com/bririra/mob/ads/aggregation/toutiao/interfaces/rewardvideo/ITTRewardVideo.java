package com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo;

import android.content.Context;

/**
 * 激励视频
 */
public interface ITTRewardVideo {

    /**
     * 创建
     */
    void create(Context context);

    /**
     * 加载广告
     */
    void loadRewardVideoAd(IAdSlot adSlot, ITTRewardVideoAdListener listener);
}
