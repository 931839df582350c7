/*
 * Hands Runnables to one shared executor, created on first use, so that background work runs off
 * the main thread.
 */
package com.drarolin.android.chs.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：任务在后台线程中执行
 */
public class ThreadManager {

    private static ThreadPoolProxy instance = null;

    /**
     * synchronized so that concurrent first calls share one proxy and one executor.
     */
    public static synchronized ThreadPoolProxy getInstance() {
        if (instance == null)
            instance = new ThreadPoolProxy();
        return instance;
    }

    public static class ThreadPoolProxy {
        // One worker: the paging listeners count pages inside their tasks.
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Tasks run one after another in the order given, so a task that blocks holds up all later
         * ones.
         */
        public void excute(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
