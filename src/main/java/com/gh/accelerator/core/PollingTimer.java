package com.gh.accelerator.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTick on the main thread every INTERVAL ms from start() until isFinished(), then onFinish.
 */
public abstract class PollingTimer implements Runnable {
    public static final long INTERVAL = 100L;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public abstract boolean isFinished();

    public abstract void onTick();

    public abstract void onFinish();

    public void start() {
        handler.post(this);
    }

    @Override
    public void run() {
        if (isFinished()) {
            onFinish();
        } else {
            onTick();
            handler.postDelayed(this, INTERVAL);
        }
    }
}
