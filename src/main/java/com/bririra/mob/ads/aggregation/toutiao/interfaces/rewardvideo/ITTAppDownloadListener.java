/*
 * Callbacks for each stage of an app download started from an ad: idle, active, paused, failed,
 * finished and installed, with total and current byte counts plus file and app names.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.rewardvideo;

/**
 * 下载回调
 */
public interface ITTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
