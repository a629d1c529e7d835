/*
 * Wraps a BlockDownloader and passes itself as the downloader's listener, so every event comes
 * back here and is forwarded to the caller's listener. When a block finishes, it copies the
 * downloaded file to the location from BlockFiles.getDownloadBlockFile and reports that path
 * instead of the download path. A failed copy is reported as a task failure.
 */
package com.obrivel.mob.net.download;

import android.content.Context;

import com.bririra.mob.block.BlockInfo;
import com.obrivel.mob.block.DownloadTask;
import com.obrivel.mob.block.TaskExecutor;
import com.obrivel.mob.block.TaskListener;
import com.bririra.mob.log.BlockFiles;
import com.bririra.mob.log.DownloadConfig;

import java.io.File;

/**
 * 说明：
 * 文件 复制的操作类
 */
public class DownloadProxy implements TaskListener, TaskExecutor {

    private Context context;
    private final BlockDownloader downloader;
    /**
     * Replaced on each execute call; every forwarded event goes to whichever listener was set
     * last.
     */
    private TaskListener listener;

    public DownloadProxy(Context context) {
        this.context = context;
        downloader = new BlockDownloader(context);
    }

    @Override
    public void onProgress(int p) {
        if (listener != null) listener.onProgress(p);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        if (listener != null) listener.onTaskStart(task);
    }

    @Override
    public void onTaskProgress(DownloadTask task, int p) {
        if (listener != null) listener.onTaskProgress(task, p);
    }

    /**
     * 执行
     *
     * @param task     任务
     * @param listener 协议
     */
    @Override
    public void execute(DownloadTask task, TaskListener listener) {
        this.listener = listener;
        downloader.execute(task, this);
    }

    /**
     * 说明：文件复制粘贴
     *
     * @param filePath 预览文件路径
     * @param blockInfo      对象
     */
    @Override
    public void onBlockLoaded(String filePath, BlockInfo blockInfo) {
        // On success the listener receives destPath, not filePath.
        File oatDir = BlockFiles.getDownloadBlockFile(context);
        String destPath = oatDir.getAbsolutePath();
        boolean success = DownloadConfig.ChunkConfig.copyFileToPath(filePath, destPath);
        if (success) {
            if (listener != null) {
                listener.onBlockLoaded(destPath, blockInfo);
            }
        } else {
            if (listener != null)
                listener.onTaskFailed("copy downloadBlockPreFile to downloadBlockFile failed", null);
        }
    }

    /**
     * 任务失败
     *
     * @param message 消息内容
     * @param cause   异常原因
     */
    @Override
    public void onTaskFailed(String message, Throwable cause) {
        if (listener != null)
            listener.onTaskFailed(message, cause);
    }

    /**
     * 是否正在运行
     */
    @Override
    public boolean isRunning() {
        return downloader.isRunning();
    }
}
