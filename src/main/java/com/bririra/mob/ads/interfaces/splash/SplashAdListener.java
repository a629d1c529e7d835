package com.bririra.mob.ads.interfaces.splash;

/**
 * 开屏广告条的事件监听器
 */
public interface SplashAdListener {

    /**
     * 当开屏广告条关闭的时候的回调
     */
    void onAdDismissed();

    /**
     * 开屏广告展示时的回调
     */
    void onAdShow();

    /**
     * 与服务器完成一次开屏广告请求,但是没有获取到开屏广告数据时的回调
     *
     * @param code             错误码
     * @param message          错误信息
     */
    void onAdFailed(String code, String message);

    /**
     * 当开屏广告条被点击的时候的回调
     */
    void onAdClick();
}
