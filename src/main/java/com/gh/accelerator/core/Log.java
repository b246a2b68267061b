package com.gh.accelerator.core;

import com.blankj.utilcode.util.LogUtils;

/**
 * The plug-in's log calls, written through utilcode's LogUtils.
 */
public class Log {

    public static void d(String message) {
        LogUtils.d(message);
    }

    public static void debug(String message) {
        LogUtils.d(message);
    }

    public static void log(String message) {
        LogUtils.d(message);
    }

    public static void i(String message) {
        LogUtils.i(message);
    }

    public static void info(String message) {
        LogUtils.i(message);
    }

    public static void warn(String message) {
        LogUtils.w(message);
    }

    public static void e(String message) {
        LogUtils.e(message);
    }

    public static void error(String message) {
        LogUtils.e(message);
    }
}
