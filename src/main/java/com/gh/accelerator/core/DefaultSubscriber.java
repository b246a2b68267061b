package com.gh.accelerator.core;

/**
 * AsyncTaskRunner.Task under another name.
 */
public abstract class DefaultSubscriber extends AsyncTaskRunner.Task<Object> {
}
