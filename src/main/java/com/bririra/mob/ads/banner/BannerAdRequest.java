/*
 * Adds an optional banner ad size to the BaseAdRequest fields; getADSize returns null until
 * setAdSize is called and then returns the value exactly as it was set.
 */
package com.bririra.mob.ads.banner;

import com.bririra.mob.ads.core.BaseAdRequest;
import com.bririra.mob.ads.interfaces.banner.IBannerAdRequest;
import com.bririra.mob.ads.interfaces.base.IADSize;

public class BannerAdRequest extends BaseAdRequest<BannerAdRequest> implements IBannerAdRequest {

    private IADSize mAdSize;

    public BannerAdRequest() {

    }

    public BannerAdRequest(String cdsKey) {
        super(cdsKey);
    }

    @Override
    public IADSize getADSize() {
        return mAdSize;
    }

    public void setAdSize(IADSize size) {
        mAdSize = size;
    }
}
