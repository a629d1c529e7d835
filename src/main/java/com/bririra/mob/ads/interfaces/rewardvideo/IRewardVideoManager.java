/*
 * Starts a reward video load with a request and a listener; destroy tears it down.
 */
package com.bririra.mob.ads.interfaces.rewardvideo;

public interface IRewardVideoManager {
    void loadRewardVideoAd(IRewardVideoRequest tyRequest, IRewardVideoAdListener viewAdListener);

    void destroy();
}
