/*
 * Receives each load's wrapped ad views, or the SDK's error message when none load.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativeexpress;

import java.util.List;

public interface IGdtNatExpressAdListener {

    void onADLoaded(List<IGdtExpressADView> nativeExpressADViews);
    void onNoAD(String error);
}
