package com.zenbenia.listentube.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide pool of worker threads for blocking work: network calls and broadcasts.
 */
public class WorkerThreadPull {
    private static final int THREADS = 4;
    private static WorkerThreadPull sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREADS);

    private WorkerThreadPull() {
    }

    public static WorkerThreadPull getInstance() {
        if (sInstance == null) {
            synchronized (WorkerThreadPull.class) {
                sInstance = new WorkerThreadPull();
            }
        }
        return sInstance;
    }

    public void submit(Runnable runnable) {
        mExecutor.submit(runnable);
    }
}
