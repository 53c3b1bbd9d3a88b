package com.obrazo.sdk.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide pool for short background jobs (database writes, upload bookkeeping, device info).
 * Threads are created on demand and are daemons, so an idle pool never keeps the process alive.
 */
public class ThreadPoolProvider {

    public static volatile ThreadPoolProvider instance;

    public final ExecutorService executor;

    public ThreadPoolProvider() {
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "sdk-pool-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public static ThreadPoolProvider getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolProvider.class) {
                if (instance == null) {
                    instance = new ThreadPoolProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the job on the pool. Its result and any exception stay in the returned Future.
     */
    public <T> Future<T> addCallable(Callable<T> callable) {
        return executor.submit(callable);
    }
}
