// Stand-in for the Baidu mob ads SDK's SplashAd: shows a solid-colour placeholder in the container and reports present, then dismissed 3 s later; onAdFailed without a container or ad place id.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());

    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener, final String adPlaceId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (container == null || TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("no ad fill");
                    return;
                }
                View view = new View(context);
                view.setBackgroundColor(Color.DKGRAY);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                container.addView(view);
                listener.onAdPresent();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, 3000);
            }
        });
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }
}
