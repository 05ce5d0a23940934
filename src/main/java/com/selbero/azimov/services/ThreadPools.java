/*
 * Holds four shared executors, each wrapped in this class and returned by a static getter. Two are
 * single-thread pools that run their tasks one at a time in submission order, one is sized by the
 * processor count and one by half of it. execute submits a task and does not keep the Future.
 */
package com.selbero.azimov.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static final int cores = Math.max(Runtime.getRuntime().availableProcessors(), 1);

    /**
     * For example, 8 processors give 4, and 1 processor gives 1 rather than 0.
     */
    private static final int halfCores = Math.max(Runtime.getRuntime().availableProcessors() / 2, 1);

    private static final ThreadPools primary = new ThreadPools(new ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue()));

    private static final ThreadPools secondary = new ThreadPools(new ThreadPoolExecutor(1, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue()));

    private static final ThreadPools cpuPool = new ThreadPools(new ThreadPoolExecutor(0, cores, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue()));

    private static final ThreadPools ioPool = new ThreadPools(new ThreadPoolExecutor(0, halfCores, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue()));

    @Deprecated
    public static ThreadPools getDefault() {
        return getPrimary();
    }

    public static ThreadPools getPrimary() {
        return primary;
    }

    public static ThreadPools getSecondary() {
        return secondary;
    }

    public static ThreadPools getCpuPool() {
        return cpuPool;
    }

    public static ThreadPools getIoPool() {
        return ioPool;
    }

    private final ExecutorService executor;

    private ThreadPools(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * submit wraps the task in a Future that is dropped, so an exception thrown by the task is not
     * reported here.
     */
    public void execute(Runnable task) {
        executor.submit(task);
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
