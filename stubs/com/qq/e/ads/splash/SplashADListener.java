// Stand-in for the GDT (Tencent) ad SDK's SplashADListener: splash ad events.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADClicked();
    void onADDismissed();
    void onADExposure();
    void onADPresent();
    void onADTick(long millisUntilFinished);
    void onNoAD(AdError error);
}
