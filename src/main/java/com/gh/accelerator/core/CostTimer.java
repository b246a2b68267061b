/*
 * Background timer for a MotionRecorder.RecordWorker. doInBackground adds elapsed unpaused time to
 * the worker's costTime, and on normal completion onSuccess force-stops the worker's owner.
 * Pausing is shared through the worker's lock, paused flag and stopped flag. The timer blocks in
 * lock.wait while paused, so whoever resumes must clear paused and notify on that lock.
 */
package com.gh.accelerator.core;

import android.os.SystemClock;

import com.blankj.utilcode.util.ThreadUtils;

public class CostTimer extends ThreadUtils.SimpleTask {

    public final MotionRecorder.RecordWorker timerState;

    @Override
    public void onSuccess(Object o) {
        MotionRecorder.forceStop(timerState.owner);
    }

    @Override
    public void onFail(Throwable throwable) {
        Log.error(throwable.toString());
    }

    @Override
    public Object doInBackground() throws InterruptedException {
        long startTime = UnscaleTimeUtils.getInstance().getCurrentTime();

        // accumulates unpaused time until 1200000 ms have passed or the worker is stopped
        while(timerState.costTime <= 1200000L && !timerState.stopped) {
            synchronized(timerState.lock) {
                while(timerState.paused) {
                    long endTime = UnscaleTimeUtils.getInstance().getCurrentTime();
                    timerState.costTime = timerState.costTime + (endTime - startTime);
                    Log.debug("1 mCostTime = " + timerState.costTime);
                    // Time up to the pause is banked before waiting, and startTime is reset after
                    // waking so that the paused interval is not counted.
                    timerState.lock.wait();
                    endTime = UnscaleTimeUtils.getInstance().getCurrentTime();
                    startTime = endTime;
                    Log.debug("+++++++++++ After Wait +++++++++++");
                }
            }

            long now = UnscaleTimeUtils.getInstance().getCurrentTime();
            timerState.costTime = timerState.costTime + (now - startTime);

            startTime = now;
            if(timerState.costTime <= 1200000L && !timerState.stopped && !timerState.paused) {
                // Checks every 100 ms, so the 1200000 ms (20 minute) cap is noticed within about
                // one interval.
                SystemClock.sleep(100L);
            }
        }

        Log.debug("+++++++++++ Timer End +++++++++++");
        return null;
    }

    public CostTimer(MotionRecorder.RecordWorker state) {
        timerState = state;
    }
}
