/*
 * Names seven result forms, from text and JSON to bitmaps.
 */
package com.gh.accelerator.core;

/**
 *  结果类型
 */
public enum ResultKind {
    STRING,
    JSON_OBJECT,
    JSON_ARRAY,
    OK_HTTP_RESPONSE,
    BITMAP,
    PREFETCH,
    PARSED
}
