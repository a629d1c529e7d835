/*
 * Native ad show and click callbacks; each receives the native item concerned.
 */
package com.bririra.mob.ads.interfaces.nativ;

import android.view.View;

/**
 * 信息流交互
 */
public interface AdInteractionListener {
    void onAdShow(INativeAdItem iTYNativeAdItem);

    void onAdClicked(View view, INativeAdItem iTYNativeAdItem);
}
