/*
 * Download callbacks keyed by a string, covering preparation, queueing, progress, success,
 * install, and failure with an int code.
 */
package com.bririra.mob.ads.interfaces.nativ;

public interface DownloadListener {


    void onPrepare(String str);

    void onWaitingInQueue(String str);

    void onDownloading(String str, int progress);

    void onSuccess(String str);

    void onInstall(String str);

    void onFailure(String str, int code);
}
