/*
 * Wraps one Gson instance, fixed at construction, as a BaseHolder.
 */
package com.gh.accelerator.core;

import com.google.gson.Gson;

public final class GsonHolder extends BaseHolder {
    public final Gson gson;

    public GsonHolder(Gson gson) {
        this.gson = gson;
    }
}
