package com.gh.accelerator.core;

/**
 * CountDownTimer under another name.
 */
public abstract class DelayTimer extends CountDownTimer {

    public DelayTimer(long millis) {
        super(millis);
    }
}
