package com.bririra.mob.ads.aggregation.baidu.interfaces.nativ;

import android.content.Context;

/**
 * Baidu feed ads as the block loads them.
 */
public interface IBaiduNative {
    void create(Context context, String adPlaceId, IBaiduNativeAdListener listener);

    void destory();

    void loadAD(int count);
}
