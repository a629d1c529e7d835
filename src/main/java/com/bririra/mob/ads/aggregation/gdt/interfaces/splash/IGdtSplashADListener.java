/*
 * Splash ad callbacks for shown, countdown ticks, dismissed, clicked, or failure with code and
 * description.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.splash;

public interface IGdtSplashADListener {
    void onADPresent();
    void onADTick(long leftTime);
    void onADDismissed();
    void onADClicked();

    void onNoAD(int errorCode,String errorDesc);

}
