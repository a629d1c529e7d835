package com.bririra.mob.ads.aggregation.toutiao.interfaces.splash;

import android.view.View;

/**
 * 广告互动回调
 */
public interface ITTSplashAdInteractionListener {

    /**
     * 广告点击
     *
     * @param view 广告视图
     * @param type 广告类型
     */
    public void onAdClicked(View view, int type);

    /**
     * 广告显示
     *
     * @param view 广告视图
     * @param type 广告类型
     */
    public void onAdShow(View view, int type);

    /**
     * 广告跳过后回调
     */
    public void onAdSkip();

    /**
     * 广告结束后回调
     */
    public void onAdTimeOver();
}
