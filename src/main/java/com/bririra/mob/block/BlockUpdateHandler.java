package com.bririra.mob.block;

import android.content.Context;
import android.text.TextUtils;

import com.bririra.mob.log.BlockFiles;
import com.bririra.mob.log.UpdaterLog;
import com.obrivel.mob.block.DownloadTask;
import com.obrivel.mob.block.TaskListener;
import com.obrivel.mob.net.download.DownloadProxy;

/**
 * Local poll settings and the download of the block the server offered (kept as "downloadBlockInfo"
 * until it has loaded).
 */
public class BlockUpdateHandler {
    private static final BlockUpdateHandler instance = new BlockUpdateHandler();
    private volatile long pollInterval;
    private volatile long pollTimesPerDay;
    private volatile DownloadProxy downloader;

    public static BlockUpdateHandler getInstance() {
        return instance;
    }

    public void setUpdateFrequency(int timesPerDay, long intervalMs) {
        pollTimesPerDay = timesPerDay;
        pollInterval = intervalMs;
    }

    /** The local poll interval (ms). */
    public long getDownloadedSize() {
        return pollInterval;
    }

    /** The local limit of polls a day. */
    public long getThreadCount() {
        return pollTimesPerDay;
    }

    boolean isDownloading() {
        return downloader != null && downloader.isRunning();
    }

    /**
     * Downloads the offered block unless it is the one already cached or a download runs.
     */
    public synchronized void downloadIfNecessary2(final Context context) {
        final BlockInfo info = BlockInfo.load(context, "downloadBlockInfo");
        if (info == null || isDownloading()) {
            return;
        }
        BlockInfo cached = BlockInfo.loadCachedBlockInfo(context);
        if (cached != null && TextUtils.equals(cached.md5, info.md5) && BlockFiles.getCacheBlockFile(context).exists()) {
            return;
        }
        DownloadTask task = new DownloadTask();
        task.taskId = info.url;
        task.savePath = BlockFiles.getDownloadBlockPreFile(context).getAbsolutePath();
        task.version = info.md5;
        task.complete = info.onlyWifi;
        task.blockInfo = info;
        downloader = new DownloadProxy(context);
        downloader.execute(task, new TaskListener() {
            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onTaskStart(DownloadTask t) {
                UpdaterLog.logDebug("block download start: " + t.taskId);
            }

            @Override
            public void onTaskProgress(DownloadTask t, int p) {
            }

            @Override
            public void onBlockLoaded(String path, BlockInfo blockInfo) {
                // The next start promotes it to the cache slot and loads it.
                UpdaterLog.logDebug("block downloaded to " + path);
            }

            @Override
            public void onTaskFailed(String message, Throwable cause) {
                UpdaterLog.logWarnThrowable("block download failed: " + message, cause);
            }
        });
    }
}
