/*
 * Load outcome callbacks: the ad object, a cached notice, or an error code and message.
 */
package com.bririra.mob.ads.interfaces.rewardvideo;

public interface IRewardVideoAdListener {
    void onRewardVideoAdLoad(IRewardVideoAd ad);

    void onRewardVideoCached();

    void onError(String resultCode, String msg);

}
