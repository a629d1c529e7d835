/*
 * Interface holding the settings of one ad request as getter and setter pairs: code id, user id,
 * media extra, ad count, orientation, deep-link support, accepted image size, reward name and
 * amount, and native ad type. The interstitial and native loaders copy these fields into the SDK's
 * own AdSlot.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo;

/**
 * 广告属性
 */
public interface IAdSlot {

    void setCodeId(String codeId);

    String getCodeId();

    String getUserID();

    String getMediaExtra();

    int getAdCount();

    void setAdCount(int count);

    int getOrientation();

    /**
     * 是否支持DeepLink
     */
    boolean isSupportDeepLink();

    void setSupportDeepLink(boolean support);

    /**
     * One call sets both values; they are read back separately through getImgAcceptedWidth and
     * getImgAcceptedHeight, in pixels.
     */
    void setImageAcceptedSize(int width, int height);

    /**
     * 获取广告被允许接受图像的宽度，单位pix
     */
    int getImgAcceptedWidth();

    /**
     * 获取广告被允许接受图像的高度，单位pix
     */
    int getImgAcceptedHeight();

    /**
     * 获取激励奖励的数量
     */
    int getRewardAmount();

    /**
     * 获取激励奖励的名称
     */
    String getRewardName();

    int getNativeAdType();

    void setRewardName(String name);

    void setRewardAmount(int amount);

    void setUserID(String userId);

    void setNativeAdType(int adType);

    void setMediaExtra(String mediaExtra);

    void setOrientation(int orientation);
}
