/*
 * Robolectric test that two quick clicks reach the listener once, and that a click after
 * CLICK_INTERVAL reaches it again.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickTest {

    @Test
    public void clickInsideTheIntervalIsDroppedAndOneAfterItPasses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // An array is used so the lambda can change the count it captures.
        int[] clicks = {0};
        TextUtils2.bindClick(view, v -> clicks[0]++);
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);
        // A real sleep, with 10 ms to spare, carries the clock past the interval.
        Thread.sleep(TextUtils2.CLICK_INTERVAL + 10);
        view.performClick();
        assertEquals(2, clicks[0]);
    }
}
