/*
 * Describes one native ad for the host to render and report on. Getters expose the display type,
 * text, images and video data, and many are nullable, so callers must check each before use. The
 * host drives the rest: it reports scrolling and exposure of its view, binds video into a
 * container and reports play, pause, stop, completion, close and errors. It may attach a
 * DownloadListener and read app status and download progress, and a false isValid means the data
 * must be fetched again.
 */
package com.bririra.mob.emp.deeplink;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * NativeItem
 */
public interface INativeAdItem {

    /**
     * 获取广告的展示类型
     */
    int getAdShowType();

    /**
     * 获取广告标签
     */
    @Nullable
    String getLabel();

    /**
     * 获取广告公司标注字符
     */
    @Nullable
    String getSource();

    /**
     * Nullable like the other text getters, so check it before loading a logo.
     */
    @Nullable
    String getLogoUrl();

    /**
     * 获取广告标题
     */
    @Nullable
    String getTitle();

    /**
     * 获取广告内容
     */
    @Nullable
    String getDesc();

    /**
     * 获取过滤词
     */
    @Nullable
    List<String> getFilterWords();

    /**
     * 获取广告类型
     */
    int getAdType();

    /**
     * 获取推广应用名称
     */
    @Nullable
    String getAppName();

    /**
     * 获取推广应用包名
     */
    @Nullable
    String getPackageName();

    /**
     * 获取广告美誉度
     */
    @Nullable
    String getPopularity();

    /**
     * 获取广告缩略图
     */
    @Nullable
    IImage getThumbNail();

    /**
     * 图片列表
     */
    @Nullable
    List<IImage> getImgUrl();

    /**
     * 获取图片展示模式
     */
    int getImageMode();

    /**
     * 视图滚动状态变化时调用此方法
     *
     * @param state 滚动状态
     */
    void onViewScrollStateChanged(int state);

    /**
     * 视图滚动时调用此方法
     */
    void onViewScroll();

    /**
     * View曝光后，调用此方法，上报数据
     */
    void onExposed(View view);

    /**
     * 是否是有效的广告数据
     *
     * @return true: 数据可用，false：数据不可用，请重新拉取
     */
    boolean isValid();

    /**
     * ======================视频类广告使用=========================
     * 获取视频播放地址
     */
    @Nullable
    String getVideoUrl();

    /**
     * Nullable per its annotation, so callers must handle its absence.
     */
    @Nullable
    String getRawData();

    /**
     * 获取视频持续时间
     */
    double getVideoDuration();

    /**
     * 视频是否自动播放
     */
    boolean isVideoAutoPlay();

    /**
     * 将视频绑定到容器中
     *
     * @param container 视频容器
     * @return 视频视图
     */
    View bindVideoView(ViewGroup container);

    /**
     * 第一次开始播放时，调用此方法
     */
    void videoPlay();

    /**
     * 从暂停恢复播放时，调用此方法
     */
    void videoContinue();

    /**
     * 视频停止播放时，调用此方法，停止自增进度
     */
    void videoStop();

    /**
     * 视频暂停时，调用此方法，停止自增进度
     */
    void videoPause();

    /**
     * 视频开始播放时，需要调用此方法通知下游进行上报统计
     */
    void onVideoStart(int videoStartPos);

    /**
     * 视频播放结束后，需要调用此方法通知下游进行上报统计
     */
    void onVideoComplete();


    /**
     * 视频播放关闭时，调用此方法通知统计
     */
    void onVideoClose(int playDuration);

    /**
     * 视频播放出错时，调用此方法，可进行上报
     */
    void onVideoError(int errorCode, int errorMsgCode);

    /**
     * 视频全屏状态回调
     */
    void onVideoFullScreen(int isFullScreen);

    /**
     * Takes the clicked view together with the down and up coordinates of the touch.
     */
    void onFallBackClicked(View paramView, float downX, float downY, float upX, float upY);

    /**
     * Registers the DownloadListener that receives download and install events by package name.
     */
    void setDownloadListener(DownloadListener downloadListener);

    int getAPPStatus();

    int getDownloadProgress();
}
