/*
 * Stages of an app download started from an ad, from idle through progress, pause or failure to
 * finish and install. Each stage carries byte counts and names.
 */
package com.bririra.mob.ads.aggregation.toutiao.interfaces.nativ;

public interface TTAdDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
