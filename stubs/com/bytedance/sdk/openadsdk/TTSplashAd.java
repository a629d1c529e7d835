// Stand-in for the Toutiao (Pangle) ad SDK's TTSplashAd: a placeholder view that reports onAdShow when the listener is set and onAdTimeOver 3 s later (unless the app runs its own countdown).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTSplashAd {
    private final View view;
    private boolean sdkCountdown = true;

    TTSplashAd(View view) {
        this.view = view;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    public int getInteractionType() {
        return 0;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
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
                if (sdkCountdown) {
                    TTAdNative.MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdTimeOver();
                        }
                    }, 3000);
                }
            }
        });
    }
}
