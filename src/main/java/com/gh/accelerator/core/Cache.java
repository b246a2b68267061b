package com.gh.accelerator.core;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.internal.http2.PushObserver;

/**
 * Owner of a push observer and the ids of the pushed streams still open.
 */
public final class Cache {
    public final PushObserver store;

    public final Set<Integer> entries = new LinkedHashSet<>();

    public Cache(PushObserver store) {
        this.store = store;
    }
}
