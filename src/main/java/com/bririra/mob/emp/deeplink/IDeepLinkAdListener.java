package com.bririra.mob.emp.deeplink;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 信息流广告监听
 */
public interface IDeepLinkAdListener {

    /**
     * Native 广告拉取失败提醒
     *
     * @param code 提示码
     * @param msg 提示信息
     */
    void onNativeFail(String code, String msg);

    /**
     * Native 广告拉取成功会回调
     *
     * @param iDeepLinkAdItems 拉取到的广告列表
     */
    void onNativeLoad(@Nullable List<IDeepLinkAdItem> iDeepLinkAdItems);
}
