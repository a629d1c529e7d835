// Stand-in for the Toutiao (Pangle) ad SDK's TTBannerAd: a placeholder view that reports onAdShow when the listener is set, and clicks.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTBannerAd {
    private final View view;

    TTBannerAd(View view) {
        this.view = view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    public View getBannerView() {
        return view;
    }

    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setBannerInteractionListener(final AdInteractionListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, 0);
            }
        });
        TTAdNative.MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, 0);
            }
        });
    }
}
