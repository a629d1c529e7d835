/*
 * One loaded native ad, with text, images, a logo and a video view for the host to lay out itself.
 * registerViewForInteraction binds the host's views for clicks and impressions, and destroy
 * releases the ad.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface ITTNativeAdItem {
    /**
     * 注册可交互的视图
     */
    void registerViewForInteraction(ViewGroup adContainer,
                                    List<View> clickViews, List<View> creativeViews, TTAdInteractionListener listener);

    /**
     * title
     */
    String getTitle();

    /**
     * 描述
     */
    String getDescription();

    /**
     * 返回按钮文案
     */
    String getButtonText();

    /**
     * 是否是视频广告
     */
    boolean isVideoType();

    int getImageMode();

    /**
     * 广告相关图片对象列表
     */
    List<ITTImage> getImageList();

    Bitmap getAdLogo();

    View getAdView();

    int getInteractionType();

    String getSource();

    List<String> getFilterWords();

    /**
     * Download progress for app-install ads goes to the given TTAdDownloadListener.
     */
    void setDownloadListener(TTAdDownloadListener listener);

    int getAppSize();

    /**
     * 释放和广告相关的资源
     */
    void destroy();
}
