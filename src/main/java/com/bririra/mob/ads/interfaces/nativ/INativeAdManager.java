/*
 * Loads native ads by request and count, sets the browser type and tears down.
 */
package com.bririra.mob.ads.interfaces.nativ;

import com.bririra.mob.ads.interfaces.nativeexpress.INativeExpressADRequest;

public interface INativeAdManager {

    void setBrowserType(int browserType);

    void  loadAD(INativeAdRequest nativeRequest,int count);

    /**
     * INativeExpressADRequest extends INativeAdRequest, so Java picks this overload only when the
     * argument's static type is the express interface.
     */
    void loadAD( final INativeExpressADRequest cmNativeExpressADRequest,  final int count);

    void destroy();

}
