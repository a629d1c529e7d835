/*
 * Banner request that adds a requested size to the base position fields.
 */
package com.bririra.mob.ads.interfaces.banner;

import com.bririra.mob.ads.interfaces.IBaseAdRequest;
import com.bririra.mob.ads.interfaces.base.IADSize;

public interface IBannerAdRequest extends IBaseAdRequest {

    IADSize getADSize();

}
