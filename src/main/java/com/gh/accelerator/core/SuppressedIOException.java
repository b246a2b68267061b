/*
 * Unchecked wrapper that keeps an IOException both as its cause and in the ioException field.
 */
package com.gh.accelerator.core;

import java.io.IOException;
import java.lang.reflect.Method;

public final class SuppressedIOException extends RuntimeException {

    /**
     * Looked up by reflection once, at class initialization; if the lookup fails, this stays null.
     */
    public static final Method ADD_SUPPRESSED;

    static {
        Method method;
        try {
            method = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
        } catch (Exception e) {
            method = null;
        }
        ADD_SUPPRESSED = method;
    }

    public IOException ioException;

    public SuppressedIOException(IOException e) {
        super(e);
        this.ioException = e;
    }

}
