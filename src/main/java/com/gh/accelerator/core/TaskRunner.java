package com.gh.accelerator.core;

/**
 * AsyncTaskRunner under another name.
 */
public class TaskRunner extends AsyncTaskRunner {
}
