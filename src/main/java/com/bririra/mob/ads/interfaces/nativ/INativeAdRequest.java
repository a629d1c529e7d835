/*
 * Native request type that adds nothing to the base position fields.
 */
package com.bririra.mob.ads.interfaces.nativ;

import com.bririra.mob.ads.interfaces.IBaseAdRequest;

public interface INativeAdRequest extends IBaseAdRequest {
}
