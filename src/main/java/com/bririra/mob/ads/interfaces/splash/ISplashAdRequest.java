package com.bririra.mob.ads.interfaces.splash;

import com.bririra.mob.ads.interfaces.IBaseAdRequest;

/**
 * 开屏广告请求
 *
 */
public interface ISplashAdRequest extends IBaseAdRequest {

}
