/*
 * Runs background work on one shared pool of at most three daemon threads named UpdaterThread-1,
 * UpdaterThread-2 and so on.
 */
package com.bririra.mob.log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    /**
     * Core and maximum size are both 3 with an unbounded queue, so extra tasks wait rather than
     * start threads; DiscardPolicy only drops tasks the pool rejects, such as after shutdown. Idle
     * threads end after 60 seconds because core timeout is allowed.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            3,
            3,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                AtomicInteger counter = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    String name = "UpdaterThread-" + counter.incrementAndGet();
                    Thread thread = new Thread(r, name);
                    //设为守护线程
                    thread.setDaemon(true);
                    return thread;
                }
            },
            new ThreadPoolExecutor.DiscardPolicy()
    );

    static {
        // 允许核心线程在保活时间内也关闭
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the task and returns without waiting for it to run.
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
