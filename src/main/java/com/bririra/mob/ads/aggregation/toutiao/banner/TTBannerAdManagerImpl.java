/*
 * Loads one Toutiao banner into a caller-supplied container. create obtains a TTAdNative from
 * AdSdkProvider and remembers the container. loadBannerAd then builds an AdSlot from IAdSlot,
 * swaps the loaded banner view into the container, sets its auto-refresh interval and relays
 * click, show and dislike events to ITTBannerAdListener. create must run before loadBannerAd,
 * since both adNative and container are set there.
 */
package com.bririra.mob.ads.aggregation.toutiao.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bririra.mob.ads.aggregation.toutiao.sdk.AdSdkProvider;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.banner.ITTBannerAdListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.banner.ITTBannerAdManager;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTAppDownloadListener;

public class TTBannerAdManagerImpl implements ITTBannerAdManager {
    private TTAdNative adNative;
    private ViewGroup container;

    @Override
    public void create(Context context, ViewGroup container) {
        adNative = AdSdkProvider.getInstance().createAdNative(context);
        this.container = container;
    }

    @Override
    public void destroy() {
        if (null != container) {
            container.removeAllViews();
        }
    }

    @Override
    public void loadBannerAd(IAdSlot slot, final ITTBannerAdListener iBannerAdListener) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slot.getCodeId())
                .setSupportDeepLink(slot.isSupportDeepLink())
                .setImageAcceptedSize(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight())
                .build();
        adNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String s) {
                // The SDK's numeric error code is turned into a string by concatenation, so 3
                // becomes "3".
                iBannerAdListener.onAdFailed(i + "", s);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                // A null ad and a null banner view both count as failure with code "101", so
                // callers cannot tell the two apart.
                if (ttBannerAd == null) {
                    iBannerAdListener.onAdFailed("101","ad is null");
                    return;
                }
                View view = ttBannerAd.getBannerView();
                if (view == null) {
                    iBannerAdListener.onAdFailed("101","ad is null");
                    return;
                }
                // onADLoaded fires before the view is placed in the container and before the
                // interaction listener is attached.
                iBannerAdListener.onADLoaded();

                // The long is narrowed to int and taken as seconds, as the multiplication by 1000
                // below shows.
                int duration = (int) iBannerAdListener.getRefreshTime();

                if (duration == 0) {
                    //不主动刷新广告
                } else {
                    //刷新间隔限制在30到120秒之间
                    if (duration < 30) {
                        duration = 30;
                    }
                    if (duration > 120) {
                        duration = 120;
                    }
                    // Seconds become milliseconds after clamping. For example, 10 becomes 30 and
                    // then 30000, 45 gives 45000, 300 gives 120000, and a negative value such as
                    // -5 also ends at 30000.
                    ttBannerAd.setSlideIntervalTime(duration * 1000);
                }
                // Clearing first leaves only this banner in the container, so a repeated load
                // replaces the old view.
                container.removeAllViews();
                container.addView(view);
                //设置广告互动监听回调
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        iBannerAdListener.onAdClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        iBannerAdListener.onAdShow();
                    }
                });

                //设置不感兴趣按钮的回调，选中后关闭广告
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Choosing a dislike reason empties the container through destroy before
                        // onAdDismissed is reported. Cancelling the dialog keeps the ad in place.
                        destroy();
                        iBannerAdListener.onAdDismissed();
                    }

                    @Override
                    public void onCancel() {

                    }

                });
            }
        });
    }

    @Override
    public void setDownloadListener(final ITTAppDownloadListener downloadListener) {
    }
}
