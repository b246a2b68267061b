package com.gh.accelerator.core;

import com.blankj.utilcode.util.LogUtils;

/**
 * Log calls with utilcode's LogUtils levels (logWithLevel takes LogUtils' type, such as
 * LogUtils.JSON | LogUtils.D = 35) and its global tag.
 */
public class Logger {

    public static final Config config = new Config();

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

    public static void logWithLevel(int type, String tag, Object... contents) {
        LogUtils.log(type, tag, contents);
    }

    public static class Config {
        public String tag() {
            return LogUtils.getConfig().getGlobalTag();
        }
    }
}
