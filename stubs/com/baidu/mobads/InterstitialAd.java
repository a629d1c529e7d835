// Stand-in for the Baidu mob ads SDK's InterstitialAd: a load is ready on the main thread (or fails without an ad place id); showing reports present, then dismissed (nothing is drawn).
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    private final String adPlaceId;
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = !TextUtils.isEmpty(adPlaceId);
                if (listener != null) {
                    if (ready) {
                        listener.onAdReady();
                    } else {
                        listener.onAdFailed("no ad fill");
                    }
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (ready && listener != null) {
            ready = false;
            listener.onAdPresent();
            listener.onAdDismissed();
        }
    }

    public void destroy() {
        ready = false;
    }
}
