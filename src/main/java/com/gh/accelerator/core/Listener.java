package com.gh.accelerator.core;

/**
 * A listener that a ListenerRegistry holds.
 */
public interface Listener {
}
