/*
 * Banner lifecycle: create binds a context and a target container, loadBannerAd fills the
 * container and reports through ITTBannerAdListener, and destroy empties it.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTAppDownloadListener;

public interface ITTBannerAdManager {
    void create(Context context, ViewGroup viewGroup);

    void loadBannerAd(IAdSlot adSlot, ITTBannerAdListener iBannerAdListener);

    void destroy();

    void setDownloadListener(ITTAppDownloadListener downloadListener);
}
