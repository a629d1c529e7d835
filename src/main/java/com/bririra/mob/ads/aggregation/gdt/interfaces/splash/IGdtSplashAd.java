/*
 * Splash ad created into a parent view group with app and position ids, then destroyed.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.splash;

import android.content.Context;
import android.view.ViewGroup;

public interface IGdtSplashAd {

    void create(Context context, ViewGroup parent, String appId, String posId, IGdtSplashADListener listener);
    void destroy();
}
