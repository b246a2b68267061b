/*
 * Stand-in for the log service's client SDK, which no package registry serves: a small working
 * replacement holding only the members the plug-in calls.
 */
package com.aliyun.sls.android.sdk;

import com.gh.accelerator.core.BaseRequest;
import com.gh.accelerator.core.LogGroup;

/**
 * Posts one log group to a logstore of a project.
 */
public class JsonRequest extends BaseRequest {
    /** The project. */
    public final String url;
    /** The logstore. */
    public final String body;
    public final LogGroup group;

    public JsonRequest(String project, String logstore, LogGroup group) {
        this.url = project;
        this.body = logstore;
        this.group = group;
    }
}
