/*
 * Loads and shows an interstitial ad through the SDK's TTAdNative. create must run before loadAd
 * because loadAd uses the adNative it builds. loadAd copies the slot settings into an SDK AdSlot,
 * keeps the loaded TTInteractionAd, and forwards its click, dismiss and show events to the
 * listener; showAd then displays that stored ad. The listener must be set before the load
 * finishes, since it is checked only at load time.
 */
package com.bririra.mob.ads.aggregation.toutiao.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.interstitial.ITTInterstitialAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.interstitial.ITTInterstitialAdListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;
import com.bririra.mob.ads.aggregation.toutiao.sdk.AdSdkProvider;

/**
 * 插屏广告
 */
public class ToutiaoInterstitialAd implements ITTInterstitialAd {

    /**
     * Set by a successful load and never cleared here; isAdReady and showAd both depend on it.
     */
    private TTInteractionAd interactionAd;
    private ITTInterstitialAdListener listener;
    private TTAdNative adNative;

    /**
     * Builds the SDK loader that loadAd relies on; calling loadAd before this throws on the null
     * adNative.
     */
    @Override
    public void create(Context context) {
        adNative = AdSdkProvider.getInstance().createAdNative(context);
    }

    @Override
    public void destory() {

    }

    @Override
    public boolean isAdReady() {
        return interactionAd != null;
    }

    @Override
    public void loadAd(IAdSlot adSlot) {
        // Only code id, deep-link support and accepted image size are copied; the other IAdSlot
        // fields are not sent for interstitials.
        AdSlot slot = new AdSlot
                .Builder()
                .setCodeId(adSlot.getCodeId())
                .setSupportDeepLink(adSlot.isSupportDeepLink())
                .setImageAcceptedSize(adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight())
                .build();
        adNative.loadInteractionAd(slot, new TTAdNative.InteractionAdListener() {

            // The SDK's integer error code becomes a string by concatenation, so code 3 reaches
            // onAdFailed as "3".
            @Override
            public void onError(int i, String s) {
                if (listener != null) {
                    listener.onAdFailed(i + "", s);
                }
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                // Stored before the listener check, so the ad counts as ready and can be shown
                // even when no listener was set.
                interactionAd = ttInteractionAd;
                // With no listener at this point, no interaction listener is installed and
                // onAdReady is not sent; a listener set later gets no events for this ad.
                if (listener != null) {
                    interactionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            listener.onAdClick();
                        }

                        @Override
                        public void onAdDismiss() {
                            listener.onAdDismissed();
                        }

                        @Override
                        public void onAdShow() {
                            listener.onAdShow();
                        }
                    });
                    // Sent after the interaction listener is attached, so a caller who shows the
                    // ad from onAdReady still receives its show event.
                    listener.onAdReady();
                }
            }
        });
    }

    @Override
    public void setListener(ITTInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if no ad has loaded yet.
     */
    @Override
    public void showAd(Activity activity) {
        if (interactionAd != null) {
            interactionAd.showInteractionAd(activity);
        }
    }

}
