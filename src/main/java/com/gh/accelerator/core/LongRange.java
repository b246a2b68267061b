/*
 * Mutable serializable pair of long bounds, stored as given without checks.
 */
package com.gh.accelerator.core;

import java.io.Serializable;

/**
 * 用于定义整型范围的包装类
 */
public class LongRange implements Serializable {
    public long start;
    public long end;

    public LongRange(long s, long e) {
        this.start = s;
        this.end = e;
    }
}
