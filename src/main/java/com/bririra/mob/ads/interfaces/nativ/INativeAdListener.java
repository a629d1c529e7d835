/*
 * Receives a batch of native items on success, or a code and message on failure.
 */
package com.bririra.mob.ads.interfaces.nativ;

import java.util.List;

/**
 * 信息流监听
 */
public interface INativeAdListener {
    void onNativeLoad(List<INativeAdItem> list);
    void onNativeFail(String resultCode, String msg);
}
