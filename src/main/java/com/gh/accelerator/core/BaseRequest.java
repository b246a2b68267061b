package com.gh.accelerator.core;

/**
 * Base type of the requests the log client sends.
 */
public abstract class BaseRequest {
}
