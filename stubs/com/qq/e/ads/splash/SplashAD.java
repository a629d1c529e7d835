// Stand-in for the GDT (Tencent) ad SDK's SplashAD: shows a solid-colour placeholder in the container and reports present, exposure, and dismissed 3 s later; onNoAD without a container or position id.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (container == null || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(5004, "no ad fill"));
                    return;
                }
                View view = new View(activity);
                view.setBackgroundColor(Color.DKGRAY);
                container.addView(view);
                listener.onADPresent();
                listener.onADExposure();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADDismissed();
                    }
                }, 3000);
            }
        });
    }
}
