/*
 * Banner lifecycle callbacks; a failure carries a result code string and a message.
 */
package com.bririra.mob.ads.interfaces.banner;

public interface BannerAdListener {
    void onAdShow();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String resultCode, String msg);

    void onADLoaded();
}
