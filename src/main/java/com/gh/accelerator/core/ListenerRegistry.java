package com.gh.accelerator.core;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry {
    /**
     * Copy-on-write lets listeners be added while others iterate. Duplicates are not rejected.
     */
    public CopyOnWriteArrayList<Listener> listeners;
    /**
     * This is only stored here and is not consulted by addListener.
     */
    public boolean enabled;

    public ListenerRegistry(boolean enabled) {
        listeners = new CopyOnWriteArrayList<>();
        this.enabled = enabled;
    }

    /**
     * Register a Listener to listen to events
     *
     * @param listener a listener to receive events
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
