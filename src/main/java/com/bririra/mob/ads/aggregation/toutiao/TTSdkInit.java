/*
 * Builds the Toutiao TTAdConfig from an app id and a debug flag and hands it to
 * AdSdkProvider.init. The app name in the config comes from the application label of the context
 * that init stores.
 */
package com.bririra.mob.ads.aggregation.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bririra.mob.ads.aggregation.toutiao.sdk.AdSdkProvider;
import com.bririra.mob.ads.aggregation.toutiao.interfaces.ITTInit;

public class TTSdkInit implements ITTInit {
    private Context context;

    private TTAdConfig buildConfig(String appId, boolean isDebug) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(getAppName(context))
                .titleBarTheme(0)
                .useTextureView(true) //使用TextureView播放视频广告
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(isDebug) //是否开启调试日志
                .directDownloadNetworkType(new int[]{4}) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程
                .build();
    }

    private String getAppName(Context context) {
        // Fallback name, kept when reading the label fails, for example when labelRes is 0 or
        // context is null. The exception is printed and swallowed.
        String appName = "测试App";
        try {
            int labelRes = context.getApplicationInfo().labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName;
    }

    @Override
    public void init(Context context, String appId, boolean isDebug) {
        // Must be stored before buildConfig runs, since getAppName reads this field.
        this.context = context;
        AdSdkProvider.init(context, buildConfig(appId, isDebug));
    }
}
