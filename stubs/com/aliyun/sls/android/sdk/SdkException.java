/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

/**
 * An upload that failed: the connection, or the server's error answer.
 */
public class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }
}
