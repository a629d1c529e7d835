package com.bririra.mob.emp.deeplink;

import androidx.annotation.Nullable;

/**
 * 信息流广告容器
 */
public interface IDeepLinkAdItem {

    /**
     * 获取原生广告物料
     */
    @Nullable
    INativeAdItem getNativeAdItem();

    /**
     * 通过 deeplink 成功唤起应用时调用
     */
    void onOpenAppByDeepLink();

    /**
     * get deeplink url
     *
     * @return deeplink url
     */
    @Nullable
    String getDeepLink();

    /**
     * deeplink 的回退落地页配置类型
     */
    int getFallBackType();
}
