/*
 * Receives per-package download and install states: queued, preparing, progress, installing,
 * success, or failure with an error code.
 */
package com.bririra.mob.emp.deeplink;

/**
 *  下载安装进度监听接口
 */
public interface DownloadListener {
    void onDownloading(String packageName, int progress);

    void onInstall(String packageName);

    void onSuccess(String packageName);

    void onFailure(String packageName, int errorCode);

    void onWaitingInQueue(String packageName);

    void onPrepare(String packageName);
}
