/*
 * Stores forty colliding keys whose high and low halves are equal, then checks that after the map
 * grows to capacity 32 each key still maps to its own value and replacing key 0 returns its old
 * value.
 */
package com.gh.accelerator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LongHashMapTest {

    @Test
    public void keysSharingABucketSurviveGrowth() {
        LongHashMap<String> map = new LongHashMap<>();
        for (long i = 0; i < 40; i++) {
            map.put(i << 32 | i, "v" + i); // high and low halves fold to bucket 0
        }
        assertEquals("v0", map.put(0, "new"));
        assertEquals(32, map.capacity);
        for (long i = 1; i < 40; i++) {
            assertEquals("v" + i, map.get(i << 32 | i));
        }
        assertEquals("new", map.get(0));
        // Key 1 was never stored: for i = 1 the loop stored 1 << 32 | 1.
        assertNull(map.get(1));
    }
}
