package com.gh.accelerator.core;

import android.view.View;

/**
 * The DebouncedClickListener that passes the clicks it lets through to delegate.
 */
public class DelegatingClickListener extends DebouncedClickListener {

    public final View.OnClickListener delegate;

    public DelegatingClickListener(boolean shared, long intervalMillis, View.OnClickListener delegate) {
        super(shared, intervalMillis);
        this.delegate = delegate;
    }
}
