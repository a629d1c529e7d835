/*
 * Bridges the app's splash-ad interfaces to the ByteDance open ad SDK. create stores a TTAdNative,
 * and it must come before loadSplashAd. loadSplashAd builds an SDK AdSlot from the code ID, the
 * deep-link flag and the image size, then asks the SDK for a splash ad with the value 5000 passed
 * alongside the listener. Load results, errors and timeouts are relayed to the caller's
 * ITTSplashAdListener. A loaded ad is exposed through an anonymous ITTSplashAd that forwards each
 * call to the SDK ad and wraps the caller's listeners. Error, timeout and interaction callbacks
 * also write a debug log under the tag TTSplashManager.
 */
package com.bririra.mob.ads.aggregation.toutiao.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.IAdSlot;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo.ITTAppDownloadListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashAd;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashAdInteractionListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashAdListener;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.splash.ITTSplashManager;
import com.bririra.mob.ads.aggregation.toutiao.sdk.AdSdkProvider;

public class TTSplashManager implements ITTSplashManager {
    /**
     * Null until create runs, so loadSplashAd before create throws NullPointerException.
     */
    private TTAdNative adNative;

    @Override
    public void create(Context context) {
        // The context is passed as given rather than as its application context, unlike the
        // reward-video path.
        this.adNative = AdSdkProvider.getInstance().createAdNative(context);
    }

    @Override
    public void loadSplashAd(IAdSlot adSlot, final ITTSplashAdListener ittSplashAdListener) {

        // Only the code ID, deep-link flag and image size are copied, so the reward, user and
        // orientation fields of IAdSlot play no part in splash loads.
        AdSlot adSlot1 = new AdSlot.Builder()
                .setCodeId(adSlot.getCodeId())
                .setSupportDeepLink(adSlot.isSupportDeepLink())
                .setImageAcceptedSize(adSlot.getImgAcceptedWidth(), adSlot.getImgAcceptedHeight())
                .build();

        // Handed to loadSplashAd as its last argument, next to the listener.
        int statusTime = 5000;

        adNative.loadSplashAd(adSlot1, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // The caller is notified before the log line is written, and the log leaves out
                // the code and message.
                ittSplashAdListener.onError(i, s);
                Log.d("TTSplashManager", "onError: ");
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd ttSplashAd) {
                // Unlike the reward-video path, a null ad is still reported as
                // onSplashAdLoad(null), so callers must handle a null ad here.
                if (ttSplashAd != null) {
                    // The anonymous wrapper captures the final ttSplashAd, and each of its methods
                    // delegates to that one SDK ad.
                    ittSplashAdListener.onSplashAdLoad(new ITTSplashAd() {
                        @Override
                        public int getInteractionType() {
                            return ttSplashAd.getInteractionType();
                        }

                        @Override
                        public View getSplashView() {
                            return ttSplashAd.getSplashView();
                        }

                        @Override
                        public void setDownloadListener(final ITTAppDownloadListener appDownloadListener) {
                            // A new SDK listener is built on each call, and all six download
                            // callbacks pass their arguments through unchanged.
                            ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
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
                        public void setSplashInteractionListener(final ITTSplashAdInteractionListener adInteractionListener) {
                            // Each of the four interaction events reaches the caller's listener
                            // first and is then logged.
                            ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int i) {
                                    adInteractionListener.onAdClicked(view, i);
                                    Log.d("TTSplashManager", "onAdClicked: ");
                                }

                                @Override
                                public void onAdShow(View view, int i) {
                                    adInteractionListener.onAdShow(view, i);
                                    Log.d("TTSplashManager", "onAdShow: ");
                                }

                                @Override
                                public void onAdSkip() {
                                    adInteractionListener.onAdSkip();
                                    Log.d("TTSplashManager", "onAdSkip: ");
                                }

                                @Override
                                public void onAdTimeOver() {
                                    adInteractionListener.onAdTimeOver();
                                    Log.d("TTSplashManager", "onAdTimeOver: ");
                                }
                            });
                        }

                        @Override
                        public void setNotAllowSdkCountdown() {
                            ttSplashAd.setNotAllowSdkCountdown();
                            Log.d("TTSplashManager", "setNotAllowSdkCountdown: ");
                        }
                    });
                } else {
                    ittSplashAdListener.onSplashAdLoad(null);
                }
            }

            @Override
            public void onTimeout() {
                // Timeouts come through onTimeout rather than onError, so a caller waiting for any
                // failure must handle both.
                ittSplashAdListener.onTimeout();
                Log.d("TTSplashManager", "onTimeout: ");
            }
        }, statusTime);
    }

    @Override
    public void destory() {

    }
}
