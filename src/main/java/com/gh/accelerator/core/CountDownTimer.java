package com.gh.accelerator.core;

/**
 * android.os.CountDownTimer with one tick: onFinish runs millis after start() unless cancelled.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millis) {
        super(millis, millis);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
