package com.bririra.mob.block;

import android.content.Context;

import com.bririra.mob.log.UpdaterLog;

/**
 * Reports that a server block has loaded. No report address is known, so the report is logged.
 */
public class ReportApi {
    private static ReportApi instance;

    private ReportApi() {
    }

    public static synchronized ReportApi getInstance(Context context) {
        if (instance == null) {
            instance = new ReportApi();
        }
        return instance;
    }

    public void reportLoadFinish(MediaInfo mediaInfo, String pluginId, String versionCode, Runnable onReported) {
        UpdaterLog.logInfo("block loaded: pluginId=" + pluginId + ", versionCode=" + versionCode
                + ", media=" + (mediaInfo == null ? null : mediaInfo.mediaId));
        if (onReported != null) {
            onReported.run();
        }
    }
}
