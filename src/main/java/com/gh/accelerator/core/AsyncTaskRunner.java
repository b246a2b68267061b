package com.gh.accelerator.core;

import com.blankj.utilcode.util.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on utilcode's ThreadUtils pools: doInBackground on a pool thread, then onSuccess,
 * onFail or onCancel on the main thread.
 */
public class AsyncTaskRunner {

    /** The cached pool. */
    public static final int TYPE_CACHED = -2;

    public static <T> void execute(Task<T> task) {
        ThreadUtils.executeByCached(task);
    }

    /** TYPE_CACHED gives the cached pool, a positive type a fixed pool of that size. */
    public static ExecutorService executor(int type) {
        return type == TYPE_CACHED ? ThreadUtils.getCachedPool() : ThreadUtils.getFixedPool(type);
    }

    /** Runs the task after delay, then every period when period is above 0. */
    public static <T> void schedule(ExecutorService executor, Task<T> task, long delay, long period, TimeUnit unit) {
        if (period > 0) {
            ThreadUtils.executeByCustomAtFixRate(executor, task, delay, period, unit);
        } else {
            ThreadUtils.executeByCustomWithDelay(executor, task, delay, unit);
        }
    }

    /**
     * A task for execute and schedule: doInBackground, onSuccess, and onCancel/onFail, which only
     * log unless overridden; cancel() stops it.
     */
    public abstract static class Task<T> extends ThreadUtils.SimpleTask<T> {
    }
}
