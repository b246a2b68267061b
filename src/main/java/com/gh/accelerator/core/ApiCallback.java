package com.gh.accelerator.core;

/**
 * The result of a request to the control server, delivered on the main thread.
 */
public interface ApiCallback<T> {
    void onSuccess(T object);

    void onFailure(ApiError error);
}
