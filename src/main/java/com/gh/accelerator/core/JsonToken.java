/*
 * Kinds of token a JSON reader reports, up to end of document.
 */
package com.gh.accelerator.core;

public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT;

    JsonToken() {
    }
}
