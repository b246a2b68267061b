/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

/**
 * Base type of what a client signs its requests with.
 */
public abstract class BaseData {
}
