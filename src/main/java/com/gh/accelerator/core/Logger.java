package com.gh.accelerator.core;

import com.blankj.utilcode.util.LogUtils;

/**
 * Log calls written through utilcode's LogUtils.
 */
public class Logger {

    public static void log(String message) {
        LogUtils.d(message);
    }

    public static void debug(Object... contents) {
        LogUtils.d(contents);
    }

    public static void info(String message) {
        LogUtils.i(message);
    }

    public static void error(String message) {
        LogUtils.e(message);
    }
}
