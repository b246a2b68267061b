/*
 * DataSetException that carries only a message string.
 */
package com.gh.accelerator.core;

public class MessageException extends DataSetException {

    public MessageException(String message) {
        super(message);
    }
}
