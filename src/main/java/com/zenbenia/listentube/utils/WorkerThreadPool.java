/*
 * Runs submitted tasks on a fixed pool of four threads, made along with the first instance. Tasks
 * beyond four wait in the pool's queue.
 */
package com.zenbenia.listentube.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide pool of worker threads for blocking work: network calls and broadcasts.
 */
public class WorkerThreadPool {
    private static final int THREADS = 4;
    private static WorkerThreadPool sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREADS);

    private WorkerThreadPool() {
    }

    public static WorkerThreadPool getInstance() {
        if (sInstance == null) {
            synchronized (WorkerThreadPool.class) {
                sInstance = new WorkerThreadPool();
            }
        }
        return sInstance;
    }

    public void submit(Runnable runnable) {
        // The returned Future is dropped, so an exception thrown by a task is held there and never
        // reported.
        mExecutor.submit(runnable);
    }
}
