/*
 * Native ad loading: create binds a context and the listener that receives results, then loadAd
 * requests ads for a slot.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ;

import android.content.Context;

import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;

public interface ITTNativeAdManager {
    void create(Context context, ITTNativeLoadListener listener);

    void loadAd(IAdSlot slot);

    void destory();
}
