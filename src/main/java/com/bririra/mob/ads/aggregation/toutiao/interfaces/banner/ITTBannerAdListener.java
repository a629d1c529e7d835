/*
 * Callbacks that a banner load reports to, plus getRefreshTime, which TTBannerAdManagerImpl reads
 * as the refresh interval in seconds.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.banner;

public interface ITTBannerAdListener {
    long getRefreshTime();

    void onADLoaded();

    void onAdShow();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String code,String message);
}
