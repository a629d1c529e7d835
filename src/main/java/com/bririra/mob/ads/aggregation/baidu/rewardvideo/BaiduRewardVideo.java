/*
 * Adapts the Baidu RewardVideoAd to the IBDRewardVideo interface. create must run first: it builds
 * the SDK ad object with a listener that relays each SDK callback unchanged to the caller's
 * IBDRewardVideoLinstener. The other methods work on that ad object and skip it when create has
 * not been called.
 */
package com.bririra.mob.ads.aggregation.baidu.rewardvideo;

import android.app.Activity;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.bririra.mob.ads.aggregation.baidu.interfaces.rewardvideo.IBDRewardVideo;
import com.bririra.mob.ads.aggregation.baidu.interfaces.rewardvideo.IBDRewardVideoLinstener;

public class BaiduRewardVideo implements IBDRewardVideo {

    private RewardVideoAd rewardVideoAd;
    private IBDRewardVideoLinstener listener;

    public BaiduRewardVideo() {
    }

    @Override
    public void create(Activity activity, String code, final IBDRewardVideoLinstener linstener) {

        listener = linstener;
        // Each callback goes to the listener parameter captured here, not to the field. A later
        // create call therefore builds a new ad without redirecting the callbacks of an earlier
        // one.
        rewardVideoAd = new RewardVideoAd(activity, code, new RewardVideoAd.RewardVideoAdListener() {

            @Override
            public void onAdShow() {
                linstener.onAdShow();
            }

            @Override
            public void onAdClick() {
                linstener.onAdClick();
            }

            @Override
            public void onAdClose(float playScale) {
                linstener.onAdClose(playScale);
            }

            @Override
            public void onAdFailed(String reason) {
                linstener.onAdFailed(reason);
            }

            @Override
            public void playCompletion() {
                linstener.playCompletion();
            }

            @Override
            public void onVideoDownloadSuccess() {
                linstener.onVideoDownloadSuccess();
            }

            @Override
            public void onVideoDownloadFailed() {
                linstener.onVideoDownloadFailed();
            }
        });
    }

    @Override
    public boolean isCached() {
        // False before create. Otherwise it returns whether the SDK reports the ad as ready.
        return rewardVideoAd != null && rewardVideoAd.isReady();
    }

    @Override
    public void load() {
        // Without an ad object there is nothing to load, so a listener that has been set receives
        // onAdFailed with a fixed message instead.
        if (rewardVideoAd != null) {
            rewardVideoAd.load();
        } else if (listener != null) {
            listener.onAdFailed("please init RewardVideoAd first.");
        }
    }

    @Override
    public void pause() {
        // Like resume and show, this is a silent no-op before create.
        if (rewardVideoAd != null) {
            rewardVideoAd.pause();
        }
    }

    @Override
    public void resume() {
        if (rewardVideoAd != null) {
            rewardVideoAd.resume();
        }
    }

    @Override
    public void show() {
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        }
    }
}
