/*
 * Wraps the GDT SplashAD behind IGdtSplashAd. create checks the context and asks for the
 * phone-state permission when it is missing. It then builds a SplashAD on the given container and
 * relays the SplashAD callbacks to the caller's listener.
 */
package com.bririra.mob.ads.aggregation.gdt.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.bririra.mob.ads.aggregation.gdt.interfaces.splash.IGdtSplashADListener;
import com.bririra.mob.ads.aggregation.gdt.interfaces.splash.IGdtSplashAd;

public class GdtSplashAd implements IGdtSplashAd {

    private SplashAD splashAd;

    @Override
    public void create(Context context, ViewGroup viewGroup, String appId, String placementId, final IGdtSplashADListener adListener) {
        // SplashAD needs an Activity, so any other context ends at once with onNoAD code 400, and
        // no SplashAD is built.
        if (!(context instanceof Activity)) {
            adListener.onNoAD(400, "no ad.");
            return;
        }
        // Android 6.0及以上未授权时动态申请READ_PHONE_STATE权限
        if (Build.VERSION.SDK_INT >= 23) {
            // The permission request below is not awaited. Its answer comes later through the
            // activity's onRequestPermissionsResult with request code 100, and the SplashAD is
            // created right away either way.
            int readPhoneStatePermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                Activity activity = (Activity) context;
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        }
        splashAd = new SplashAD((Activity) context, viewGroup, appId, placementId, new SplashADListener() {
            @Override
            public void onADClicked() {
                if (adListener != null) {
                    adListener.onADClicked();
                }
            }

            @Override
            public void onADDismissed() {
                if (adListener != null) {
                    adListener.onADDismissed();
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADPresent() {
                if (adListener != null) {
                    adListener.onADPresent();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (adListener != null) {
                    adListener.onADTick(millisUntilFinished);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (adListener != null) {
                    // The SDK's AdError code is not passed on. Callers always get code 0 here,
                    // which sets this failure apart from the 400 sent for a non-Activity context.
                    adListener.onNoAD(0, adError.getErrorMsg());
                }
            }
        });
    }

    @Override
    public void destroy() {

    }
}
