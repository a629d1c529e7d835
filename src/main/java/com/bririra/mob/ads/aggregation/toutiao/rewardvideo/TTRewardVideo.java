/*
 * Bridges the app's own reward-video interfaces to the ByteDance open ad SDK. create gets a
 * TTAdNative from AdSdkProvider, and it must run before loadRewardVideoAd. loadRewardVideoAd
 * copies the IAdSlot fields into an SDK AdSlot and relays the SDK's load callbacks to the caller's
 * listener. A loaded ad is wrapped in TTRewardVideoAdWrapper, which forwards each call to the SDK
 * ad and turns the caller's download and interaction listeners into SDK listener objects. The only
 * state the class keeps is the adNative field.
 */
package com.bririra.mob.ads.aggregation.toutiao.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTAppDownloadListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardAdInteractionListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideo;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideoAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTRewardVideoAdListener;
import com.bririra.mob.ads.aggregation.toutiao.sdk.AdSdkProvider;

public class TTRewardVideo implements ITTRewardVideo {
    /**
     * Set only by create and null until then, so calling loadRewardVideoAd before create throws
     * NullPointerException.
     */
    private TTAdNative adNative;

    @Override
    public void create(Context context) {
        // Passes the application context, so the SDK object does not keep a reference to a passed
        // Activity.
        this.adNative = AdSdkProvider.getInstance().createAdNative(context.getApplicationContext());
    }

    @Override
    public void loadRewardVideoAd(IAdSlot adSlot, ITTRewardVideoAdListener rewardVideoAdListener) {

        // Reward name, amount, user ID, media extra and orientation are taken straight from the
        // caller's slot, with no checks made here before build.
        AdSlot adSlot1 = new AdSlot.Builder()
                .setCodeId(adSlot.getCodeId())
                .setSupportDeepLink(adSlot.isSupportDeepLink())
                .setImageAcceptedSize(adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight())
                .setRewardName(adSlot.getRewardName()) //奖励的名称
                .setRewardAmount(adSlot.getRewardAmount())  //奖励的数量
                .setUserID(adSlot.getUserID())//用户id
                .setMediaExtra(adSlot.getMediaExtra()) //附加参数
                .setOrientation(adSlot.getOrientation())//期望视频的播放方向
                .build();


        // Error codes and messages are relayed unchanged, and each SDK callback maps to one
        // callback on the caller's listener.
        adNative.loadRewardVideoAd(adSlot1, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                rewardVideoAdListener.onError(i, s);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // When the SDK hands back null, nothing reaches the caller's listener, so that
                // request gets neither a load nor an error callback.
                if (ttRewardVideoAd != null) {
                    rewardVideoAdListener.onRewardVideoAdLoad(new TTRewardVideoAdWrapper(ttRewardVideoAd));
                }
            }

            @Override
            public void onRewardVideoCached() {
                rewardVideoAdListener.onRewardVideoCached();
            }
        });
    }

    /**
     * A non-static inner class, so each wrapper also holds a reference to the enclosing
     * TTRewardVideo.
     */
    private class TTRewardVideoAdWrapper implements ITTRewardVideoAd {

        /**
         * The SDK ad that every wrapper method delegates to; it is set once in the constructor.
         */
        TTRewardVideoAd ttRewardVideoAd;

        TTRewardVideoAdWrapper(TTRewardVideoAd ttRewardVideoAd) {
            this.ttRewardVideoAd = ttRewardVideoAd;
        }

        @Override
        public int getInteractionType() {
            return ttRewardVideoAd.getInteractionType();
        }

        @Override
        public void setDownloadListener(final ITTAppDownloadListener appDownloadListener) {
            // A new SDK listener is built on each call, and all six download callbacks pass their
            // arguments through in the same order, so the caller sees the SDK's raw values.
            ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onDownloadActive(long i, long i1, String s, String s1) {
                    appDownloadListener.onDownloadActive(i, i1, s, s1);
                }

                @Override
                public void onDownloadFailed(long i, long i1, String s, String s1) {
                    appDownloadListener.onDownloadFailed(i, i1, s, s1);
                }

                @Override
                public void onDownloadFinished(long i, String s, String s1) {
                    appDownloadListener.onDownloadFinished(i, s, s1);
                }

                @Override
                public void onDownloadPaused(long i, long i1, String s, String s1) {
                    appDownloadListener.onDownloadPaused(i, i1, s, s1);
                }

                @Override
                public void onIdle() {
                    appDownloadListener.onIdle();
                }

                @Override
                public void onInstalled(String s, String s1) {
                    appDownloadListener.onInstalled(s, s1);
                }
            });
        }

        @Override
        public void setRewardAdInteractionListener(final ITTRewardAdInteractionListener rewardAdInteractionListener) {

            // Six of the seven SDK callbacks are forwarded; onSkippedVideo does nothing, so the
            // caller's listener is not told about a skip.
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    rewardAdInteractionListener.onAdShow();
                }

                @Override
                public void onAdVideoBarClick() {
                    rewardAdInteractionListener.onAdVideoBarClick();
                }

                @Override
                public void onAdClose() {
                    rewardAdInteractionListener.onAdClose();
                }

                @Override
                public void onVideoComplete() {
                    rewardAdInteractionListener.onVideoComplete();
                }

                @Override
                public void onVideoError() {
                    rewardAdInteractionListener.onVideoError();
                }

                @Override
                public void onRewardVerify(boolean b, int i, String s) {
                    rewardAdInteractionListener.onRewardVerify(b, i, s);
                }

                @Override
                public void onSkippedVideo() {

                }
            });
        }

        @Override
        public void setShowDownLoadBar(boolean showDownLoadBar) {
            ttRewardVideoAd.setShowDownLoadBar(showDownLoadBar);
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            // Showing needs an Activity, whereas create keeps only the application context.
            ttRewardVideoAd.showRewardVideoAd(activity);
        }
    }
}
