/*
 * Native template request that adds a requested size; it can be passed wherever an
 * INativeAdRequest is expected.
 */
package com.bririra.mob.ads.interfaces.nativeexpress;

import com.bririra.mob.ads.interfaces.base.IADSize;
import com.bririra.mob.ads.interfaces.nativ.INativeAdRequest;

public interface INativeExpressADRequest  extends INativeAdRequest {

    IADSize getAdSize();
}
