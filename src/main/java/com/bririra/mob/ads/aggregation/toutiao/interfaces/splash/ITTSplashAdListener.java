package com.bririra.mob.ads.aggregation.toutiao.interfaces.splash;

/**
 * 开屏广告事件回调
 */
public interface ITTSplashAdListener {

    /**
     * 回调错误码
     */
    void onError(int code, String message);

    /**
     * 加载响应超时
     */
    void onTimeout();

    /**
     * 成功加载
     */
    void onSplashAdLoad(ITTSplashAd ad);
}
