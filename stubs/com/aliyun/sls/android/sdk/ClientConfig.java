/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

public class ClientConfig {
    /** Milliseconds. */
    public int connectTimeout = 15 * 1000;
    /** Milliseconds. */
    public int socketTimeout = 15 * 1000;
    /** Further tries after a connection error. */
    public int maxRetryTimes = 2;
    /** Uploads sent at the same time. */
    public int maxConcurrency = 5;
    /** The caching switch: failed uploads are kept in SQLite and sent again by the heartbeat. */
    public Boolean loggingEnabled = false;
    public NetworkPolicy networkPolicy = NetworkPolicy.WWAN_OR_WIFI;

    /**
     * The networks uploads may use.
     */
    public enum NetworkPolicy {
        WWAN_OR_WIFI
    }
}
