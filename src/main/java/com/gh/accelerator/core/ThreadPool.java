package com.gh.accelerator.core;

/**
 * AsyncTaskRunner under another name.
 */
public class ThreadPool extends AsyncTaskRunner {
}
