/*
 * Holds one lazily created process-wide pool of five threads that the native modules post blocking
 * work to; tasks beyond five running ones wait in the pool's queue.
 */
package com.galdazo.tm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TM_RNWorker {

    private static TM_RNWorker INSTANCE;

    public static TM_RNWorker getDefault() {
        if (INSTANCE == null) {
            synchronized (TM_RNWorker.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TM_RNWorker();
                }
            }
        }
        return INSTANCE;
    }

    public ExecutorService getPool() {
        return pool;
    }

    // 5个线程的线程池
    private ExecutorService pool = Executors.newFixedThreadPool(5);

    private TM_RNWorker() {

    }

    public void post(Runnable runnable) {
        // The Future from submit is dropped, so callers learn of results only through what the
        // task itself does, such as settling a Promise.
        pool.submit(runnable);
    }
}
