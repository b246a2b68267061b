/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

public class LogConfig {
    /**
     * When true, the service client prints each upload's answer.
     */
    public static boolean debug = false;
}
