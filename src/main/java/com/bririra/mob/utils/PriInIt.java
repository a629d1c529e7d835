package com.bririra.mob.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bririra.mob.Checker;
import com.bririra.mob.SdkInfo;
import com.bririra.mob.SdkInitHelper;

public class PriInIt {

    //从assets加载插件
    public static boolean init(Context context, String mediaId, String pluginId, String versionCode, String processName) {
        Log.i("YLY_SDK", "---------PriInIt---------, SDK_VERSION=" + SdkInfo.sdkVersion
                + " , appKey=" + mediaId
                + " , channel=" + pluginId
                + " , subchannel=" + versionCode
                + " , processName=" + processName);
        // An empty process name falls back to the package name, which is the app's main process.
        if (TextUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }
        // Init also proceeds when the current process name cannot be read, because
        // isCurrentProcess treats that as a match.
        boolean isCurrentProcess = ProcessUtils.isCurrentProcess(context, processName);
        if (isCurrentProcess) {
            Log.d("YLY_SDK", "check process pass, run in process : "+ processName);
            // The update interval set next, 3600000 ms, is one hour.
            SdkInitHelper.setInitialized(true);
            //插件更新间隔
            Checker.setUpdateFrequency(5, 3600000L);

            // 插件更新的初始化
            String assetsRootDir = "feeds_resource";
            Checker.initFromAssetsAsynch(context, assetsRootDir, mediaId, null, pluginId, versionCode, SdkInfo.sdkVersion);

        } else {
            Log.d("YLY_SDK", "check process not pass");
            SdkInitHelper.setInitialized(false);
        }

        // Always returns true; whether this process passed the check is recorded only through
        // SdkInitHelper.setInitialized.
        return true;
    }

    //从本地加载插件
    public static boolean init(Context context, String blockPath, String mediaId, String pluginId, String versionCode, String processName) {
        Log.i("YLY_SDK", "---------PriInIt---------, SDK_VERSION=" + SdkInfo.sdkVersion
                + " , appKey=" + mediaId
                + " , channel=" + pluginId
                + " , subchannel=" + versionCode
                + " , processName=" + processName);
        if (TextUtils.isEmpty(processName)) {
            processName = context.getPackageName();
        }
        boolean isCurrentProcess = ProcessUtils.isCurrentProcess(context, processName);
        // Same process rule as the assets overload: an unreadable process name also counts as a
        // pass.
        if (isCurrentProcess) {
            Log.d("YLY_SDK", "check process pass, run in process : "+ processName);
            SdkInitHelper.setInitialized(true);
            //插件更新间隔
            Checker.setUpdateFrequency(5, 3600000L);

            // 插件更新的初始化
            Checker.initFromFileSysAsynch(context,blockPath, mediaId, null, pluginId, versionCode, SdkInfo.sdkVersion);

        } else {
            Log.d("YLY_SDK", "check process not pass");
            SdkInitHelper.setInitialized(false);
        }

        return true;
    }

}
