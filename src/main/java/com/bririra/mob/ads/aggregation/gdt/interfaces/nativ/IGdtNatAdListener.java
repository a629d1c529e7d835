/*
 * Receives the result of a native ad load: either the list of loaded ad items or an error string.
 */
package com.bririra.mob.ads.aggregation.gdt.interfaces.nativ;

import java.util.List;

public interface IGdtNatAdListener {

    void onNativeLoad(List<IGdtNativeAdItem> nativeAdDataRefList);

    void onNativeFail(String error);
}
