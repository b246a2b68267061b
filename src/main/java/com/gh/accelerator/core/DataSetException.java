/*
 * Unchecked exception for data set failures; ItemDataSet.updateItem throws it when the store
 * reports a failed update.
 */
package com.gh.accelerator.core;

public class DataSetException extends RuntimeException {
    public DataSetException(String message) {
        super(message);
    }

    public DataSetException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataSetException(Throwable cause) {
        super(cause);
    }
}
