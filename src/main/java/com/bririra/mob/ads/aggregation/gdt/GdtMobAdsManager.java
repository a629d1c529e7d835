/*
 * Entry point for the com.qq.e ad SDK integration. It reports whether that SDK is on the classpath
 * and hands out permission, splash, native and native-express objects. Each getter creates a fresh
 * instance on every call, so callers must keep the instance they configure.
 */
package com.bririra.mob.ads.aggregation.gdt;

import com.bririra.mob.ads.aggregation.gdt.interfaces.IGdtMobAdsManager;
import com.bririra.mob.ads.aggregation.gdt.interfaces.IPermissionManager;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativ.IGdtNatAd;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtNatExpressAd;
import com.bririra.mob.ads.aggregation.gdt.interfaces.splash.IGdtSplashAd;
import com.bririra.mob.ads.aggregation.gdt.nativ.GdtNativeAd;
import com.bririra.mob.ads.aggregation.gdt.nativeexpress.GdtNatExpressAd;
import com.bririra.mob.ads.aggregation.gdt.splash.GdtSplashAd;

public class GdtMobAdsManager implements IGdtMobAdsManager {

    @Override
    public boolean isExist() {
        boolean isExist = true;
        try {
            // Probes for one class from the SDK. A ClassNotFoundException means the SDK is absent
            // and makes the result false, and the stack trace is still printed.
            Class.forName("com.qq.e.ads.ADActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            isExist = false;
        }
        return isExist;
    }

    @Override
    public IPermissionManager getPermissionManager() {
        return new GdtPermissionManager();
    }

    @Override
    public IGdtSplashAd getSplashAd() {
        return new GdtSplashAd();
    }

    @Override
    public IGdtNatAd getNatAdManager() {
        return new GdtNativeAd();
    }

    @Override
    public IGdtNatExpressAd getNatExpressAd() {
        return new GdtNatExpressAd();
    }
}
