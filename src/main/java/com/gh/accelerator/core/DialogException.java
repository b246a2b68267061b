package com.gh.accelerator.core;

/**
 * Exception for dialog errors that carries only a message.
 */
public class DialogException extends DataSetException {

    public DialogException(String message) {
        super(message);
    }
}
