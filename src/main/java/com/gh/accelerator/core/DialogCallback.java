package com.gh.accelerator.core;

/**
 * Receives the gid, or the reason it could not be had.
 */
public interface DialogCallback {

    void onSuccess(String gid);

    void onFailure(String error);
}
