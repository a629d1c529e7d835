package com.obrivel.mob.block;

import com.bririra.mob.block.BlockInfo;

public interface TaskListener {
    void onProgress(int progress);

    void onTaskStart(DownloadTask task);

    void onTaskProgress(DownloadTask task, int blockCount);

    void onBlockLoaded(String path, BlockInfo blockInfo);

    void onTaskFailed(String message, Throwable cause);
}
