/*
 * Wraps the Baidu SDK InterstitialAd behind IBDInterstitialAd, forwarding each call to the SDK
 * object and passing its callbacks on to an IBDInterstitialAdListener. The expected order is
 * create, setListener, loadAd, then showAd once onAdReady fires or isAdReady is true, and finally
 * destory. Every method except create does nothing, or returns false, while the SDK object is
 * still null.
 */
package com.bririra.mob.ads.aggregation.baidu.interstitial;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.bririra.mob.ads.aggregation.baidu.interfaces.interstitial.IBDInterstitialAd;
import com.bririra.mob.ads.aggregation.baidu.interfaces.interstitial.IBDInterstitialAdListener;

public class BDInterstitialAd implements IBDInterstitialAd {
    /**
     * Null until create runs; each other method checks it, so calls made too early are skipped
     * without error.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void create(Context applicationContext, String adPlaceId) {
        interstitialAd = new InterstitialAd(applicationContext, adPlaceId);
    }

    @Override
    public void destory() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public boolean isAdReady() {
        return  interstitialAd != null && interstitialAd.isAdReady();
    }

    @Override
    public void loadAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void setListener(final IBDInterstitialAdListener ibdInterstitialAdListener) {
        if (interstitialAd != null) {
            interstitialAd.setListener(new InterstitialAdListener() {
                @Override
                public void onAdReady() {
                    ibdInterstitialAdListener.onAdReady();
                }

                @Override
                public void onAdPresent() {
                    ibdInterstitialAdListener.onAdPresent();
                }

                @Override
                public void onAdClick(InterstitialAd interstitialAd) {
                    // Passes this wrapper, not the SDK ad, so listeners see only the
                    // IBDInterstitialAd type.
                    ibdInterstitialAdListener.onAdClick(BDInterstitialAd.this);
                }

                @Override
                public void onAdDismissed() {
                    ibdInterstitialAdListener.onAdDismissed();
                }

                @Override
                public void onAdFailed(String s) {
                    ibdInterstitialAdListener.onAdFailed(s);
                }
            });
        }

    }

    @Override
    public void showAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.showAd(activity);
        }
    }
}
