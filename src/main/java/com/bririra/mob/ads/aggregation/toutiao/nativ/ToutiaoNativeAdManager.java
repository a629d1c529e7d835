/*
 * Loads native feed ads through the SDK and hands them to an ITTNativeLoadListener as
 * ITTNativeAdItem wrappers. create must run first: it builds the TTAdNative that loadAd uses and
 * stores the listener. Each loadAd request reports either an error message or a list of wrapped
 * ads.
 */
package com.bririra.mob.ads.aggregation.toutiao.nativ;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ.ITTNativeLoadListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;
import com.bririra.mob.ads.aggregation.toutiao.sdk.AdSdkProvider;

import java.util.List;

/**
 * 原生广告管理器业务实现
 */
public class ToutiaoNativeAdManager implements ITTNativeAdManager {

    private TTAdNative adNative;
    private ITTNativeLoadListener listener;

    public ToutiaoNativeAdManager() {
    }

    /**
     * Sets the loader and the listener together; one listener receives the results of every later
     * loadAd call.
     */
    @Override
    public void create(Context context, ITTNativeLoadListener listener) {
        adNative = AdSdkProvider.getInstance().createAdNative(context);
        this.listener = listener;
    }

    @Override
    public void destory() {

    }

    @Override
    public void loadAd(IAdSlot adSlot) {
        // Like the interstitial request, but the ad count is also sent, so one load can return
        // several feed ads.
        AdSlot slot = new AdSlot
                .Builder()
                .setCodeId(adSlot.getCodeId())
                .setSupportDeepLink(adSlot.isSupportDeepLink())
                .setImageAcceptedSize(adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight())
                .setAdCount(adSlot.getAdCount())
                .build();
        adNative.loadFeedAd(slot, new TTAdNative.FeedAdListener() {

            // Only the message reaches the listener; the SDK's numeric error code is dropped.
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onError(s);
                }
            }

            // fromFeedAds turns a null SDK list into a null result and otherwise wraps each ad, so
            // the listener may get null, an empty list or one item per loaded ad.
            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (listener != null) {
                    listener.onAdLoad(TTNativeAdItem.fromFeedAds(list));
                }
            }

        });
    }
}
