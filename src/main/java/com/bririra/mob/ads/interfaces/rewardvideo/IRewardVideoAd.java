/*
 * Loaded reward video with a listener, a closable setting, a cache check, a show call and onResume
 * and onPause hooks.
 */
package com.bririra.mob.ads.interfaces.rewardvideo;

public interface IRewardVideoAd {
    void setClosable(boolean closable);

    void setRewardAdEventListener(IRewardAdEventListener rewardAdEventListener);

    boolean isVideoCached();

    void showRewardVideoAd();

    void onResume();

    void onPause();

}
