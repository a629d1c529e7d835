package com.bririra.mob.ads.aggregation.baidu.interfaces.nativ;

import android.content.Context;
import android.view.View;

/**
 * The video view of a Baidu feed ad.
 */
public interface IBaiduNativeView {
    void create(Context context);

    View getXNativeView();

    void handleCover();

    void pause();

    void render();

    void resume();

    void setNativeItem();

    void setVideoViewClickListener(BaiduVideoViewClickListener listener);

    void stop();
}
