package com.obrivel.mob.block;

public interface TaskExecutor {
    void execute(DownloadTask task, TaskListener listener);

    boolean isRunning();
}
