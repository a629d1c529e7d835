// Stand-in for the Toutiao (Pangle) ad SDK's TTAdNative: each load answers, on the main thread, with a placeholder ad (a solid-colour view), or with onError when the SDK was not set up or no code id was given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public static final int NO_FILL = 20001;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    static View placeholder(Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        return view;
    }

    private boolean fill(AdSlot slot, final ErrorListener listener) {
        if (TTAdSdk.config != null && slot != null && !TextUtils.isEmpty(slot.codeId)) {
            return true;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL, "no ad fill");
            }
        });
        return false;
    }

    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface BannerAdListener extends ErrorListener {
        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface InteractionAdListener extends ErrorListener {
        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        if (fill(slot, listener)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSplashAdLoad(new TTSplashAd(placeholder(context, Color.DKGRAY)));
                }
            });
        }
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        if (fill(slot, listener)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBannerAdLoad(new TTBannerAd(placeholder(context, Color.BLUE)));
                }
            });
        }
    }

    public void loadInteractionAd(AdSlot slot, final InteractionAdListener listener) {
        if (fill(slot, listener)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInteractionAdLoad(new TTInteractionAd());
                }
            });
        }
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        if (fill(slot, listener)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    List<TTFeedAd> ads = new ArrayList<>();
                    for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                        ads.add(new TTFeedAd(placeholder(context, Color.GREEN), "ad " + (i + 1)));
                    }
                    listener.onFeedAdLoad(ads);
                }
            });
        }
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        if (fill(slot, listener)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                }
            });
        }
    }
}
