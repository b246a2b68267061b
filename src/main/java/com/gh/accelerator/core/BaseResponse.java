package com.gh.accelerator.core;

/**
 * Base type of the results the log client reports.
 */
public class BaseResponse {
}
