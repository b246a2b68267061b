/*
 * Gives a millisecond clock that starts at the wall time when the object is made and then advances
 * by SystemClock.elapsedRealtime. getInstance does not create an instance: it throws while the
 * static field is null.
 */
package com.gh.accelerator.core;

import android.os.SystemClock;

public class UnscaleTimeUtils {
    //构建一个永远不受 ntp 网络影响的时间，
    //无论用户修改系统时间，都不会因为调整时间产生计时误差。
    public static UnscaleTimeUtils instance;
    public long startWallTime;
    public long startElapsedTime;

    public UnscaleTimeUtils() {
        startWallTime = System.currentTimeMillis();
        startElapsedTime = SystemClock.elapsedRealtime();
    }

    public static UnscaleTimeUtils getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new UnsupportedOperationException("UnscaleTimeUtils must been initialized.");
        }
    }

    /**
     * For example, if the object was built at wall time 1,000,000 with elapsed time 5,000, then at
     * elapsed time 8,000 this returns 1,003,000.
     */
    public long getCurrentTime() {
        long nowRealTime = SystemClock.elapsedRealtime();
        long intervalTime = nowRealTime - startElapsedTime;
        return startWallTime + intervalTime;
    }
}
