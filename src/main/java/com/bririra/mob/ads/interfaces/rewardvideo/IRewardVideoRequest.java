/*
 * Reward video request that adds a pre-cache flag, a reward name and amount, an orientation and an
 * extra media string.
 */
package com.bririra.mob.ads.interfaces.rewardvideo;

import com.bririra.mob.ads.interfaces.IBaseAdRequest;

public interface IRewardVideoRequest extends IBaseAdRequest {

    boolean getVideoPreCache();

    String getRewardName();

    long getRewardAmount();

    int getOrientation();

    String getMediaExtra();

}
