package com.bririra.mob.ads.splash;

import com.bririra.mob.ads.core.BaseAdRequest;

/**
 * 开屏广告请求
 */
public class SplashAdRequest extends BaseAdRequest<SplashAdRequest> {

    public SplashAdRequest() {
    }

    public SplashAdRequest(String positionId) {
        super(positionId);
    }
}
