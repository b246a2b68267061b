package com.gh.accelerator.core;

/**
 * The result of a log group the server accepted.
 */
public class CastValue extends BaseResponse {
}
