package com.bririra.mob.ads.aggregation.baidu.interfaces.rewardvideo;

import android.app.Activity;

/**
 * A Baidu reward video as the block uses it.
 */
public interface IBDRewardVideo {
    void create(Activity activity, String code, IBDRewardVideoLinstener linstener);

    boolean isCached();

    void load();

    void pause();

    void resume();

    void show();
}
