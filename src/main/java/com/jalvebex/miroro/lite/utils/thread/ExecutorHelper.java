package com.jalvebex.miroro.lite.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on a shared pool.
 */
public class ExecutorHelper {
    private static final ExecutorHelper instance = new ExecutorHelper();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorHelper getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
