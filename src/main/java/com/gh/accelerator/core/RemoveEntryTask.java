package com.gh.accelerator.core;

import okhttp3.internal.NamedRunnable;
import okhttp3.internal.http2.ErrorCode;

/**
 * This {@code Task} reports {@code entry} for {@code key} to the owner's store
 * and then removes {@code key} from the owner's entries.
 */
public class RemoveEntryTask extends NamedRunnable {
    public final Cache owner;

    public final int key;

    public final ErrorCode entry;

    public RemoveEntryTask(Cache owner, String msg, Object[] params,
                           int key, ErrorCode entry) {
        super(msg, params);
        this.owner = owner;
        this.key = key;
        this.entry = entry;
    }

    @Override
    public void execute() {
        // The store is called outside the owner's monitor. Only the entries removal below holds
        // it.
        owner.store.onReset(key, entry);

        synchronized (owner) {
            // The entry is removed from the store before it leaves entries.
            owner.entries.remove(key);
        }
    }
}
