/*
 * Contract for a splash ad that is created with a context, container view, listener and ad place
 * id, and later destroyed.
 */
package com.bririra.mob.ads.aggregation.baidu.interfaces.splash;

import android.content.Context;
import android.view.ViewGroup;

public interface IBDSplashAd {

    /**
     * 创建
     */
    void create(Context context, ViewGroup container, IBDSplashAdListener listener, String adPlaceId);

    /**
     * 销毁
     */
    void destroy();

}
