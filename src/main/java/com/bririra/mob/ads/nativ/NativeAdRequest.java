/*
 * Native ad request that adds nothing to BaseAdRequest; either constructor leaves ad unit handling
 * to that base class.
 */
package com.bririra.mob.ads.nativ;

import com.bririra.mob.ads.core.BaseAdRequest;
import com.bririra.mob.ads.interfaces.nativ.INativeAdRequest;

public class NativeAdRequest extends BaseAdRequest<NativeAdRequest>
        implements INativeAdRequest {

    public NativeAdRequest() {
    }

    public NativeAdRequest(String adUnitId) {
        super(adUnitId);
    }

}
