package com.bririra.mob.ads.aggregation.baidu.interfaces.nativ;

import java.util.List;

/**
 * Result of a Baidu feed ad load.
 */
public interface IBaiduNativeAdListener {
    void onNativeFail(String message);

    void onNativeLoad(List<IBaiduNativeAdItem> items);
}
