/*
 * Contract for the SDK entry point: an availability check plus factories for the permission
 * manager and for the splash, native and native-express ad objects.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces;

import com.bririra.mob.ads.aggregation.gdt.interfaces.nativ.IGdtNatAd;
import com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress.IGdtNatExpressAd;
import com.bririra.mob.ads.aggregation.gdt.interfaces.splash.IGdtSplashAd;

public interface IGdtMobAdsManager {

    boolean isExist();

    IPermissionManager getPermissionManager();

    IGdtSplashAd getSplashAd();

    IGdtNatAd getNatAdManager();

    IGdtNatExpressAd getNatExpressAd();
}
