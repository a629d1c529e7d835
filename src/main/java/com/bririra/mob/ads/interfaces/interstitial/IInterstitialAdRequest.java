/*
 * Interstitial request type that adds nothing to the base position fields.
 */
package com.bririra.mob.ads.interfaces.interstitial;

import com.bririra.mob.ads.interfaces.IBaseAdRequest;

public interface IInterstitialAdRequest extends IBaseAdRequest {
}
