/*
 * Interstitial ad request; the no-argument constructor leaves the ad unit to BaseAdRequest, the
 * other passes adUnitId up.
 */
package com.bririra.mob.ads.interstitial;

import com.bririra.mob.ads.core.BaseAdRequest;
import com.bririra.mob.ads.interfaces.interstitial.IInterstitialAdRequest;

public class InterstitialAdRequest  extends BaseAdRequest<InterstitialAdRequest>
        implements IInterstitialAdRequest {

    public InterstitialAdRequest() {
    }

    public InterstitialAdRequest(String adUnitId) {
        super(adUnitId);
    }

}
