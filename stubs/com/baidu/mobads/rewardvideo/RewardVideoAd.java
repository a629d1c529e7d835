// Stand-in for the Baidu mob ads SDK's RewardVideoAd: a load is cached on the main thread (or fails without an ad place id); showing plays nothing and reports show, completion and close.
package com.baidu.mobads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardVideoAd {
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void playCompletion();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }

    public RewardVideoAd(Activity activity, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(adPlaceId);
                if (ready) {
                    listener.onVideoDownloadSuccess();
                } else {
                    listener.onAdFailed("no ad fill");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (ready) {
            ready = false;
            listener.onAdShow();
            listener.playCompletion();
            listener.onAdClose(1f);
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
