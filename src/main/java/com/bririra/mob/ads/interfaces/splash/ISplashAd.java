package com.bririra.mob.ads.interfaces.splash;

/**
 * 开屏广告条
 *
 */
public interface ISplashAd {

    /**
     * 调用destroy(),可以主动销毁开屏广告条,对象被销毁之后,不可以再调用该对象任何方法
     */
    void destroy();
}
