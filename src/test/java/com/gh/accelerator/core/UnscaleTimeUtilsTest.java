/*
 * Checks that UnscaleTimeUtils reads the wall time at its start plus the elapsed realtime since:
 * after 500 ms of the Robolectric clock, both getCurrentTime and elapsedRealtime are 500 past
 * their recorded start values.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnscaleTimeUtilsTest {

    @Test
    public void clockFollowsElapsedRealtimeFromItsStart() {
        UnscaleTimeUtils clock = new UnscaleTimeUtils();
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertEquals(clock.startWallTime + 500, clock.getCurrentTime());
        assertEquals(clock.startElapsedTime + 500, SystemClock.elapsedRealtime());
    }
}
