package com.gh.accelerator.core;

/**
 * This {@code Task} reports {@code entry} for {@code key} to the owner's store
 * and then removes {@code key} from the owner's entries.
 */
public class RemoveEntryTask extends Task {
    public final Cache owner;

    public final int key;

    public final CacheEntry entry;

    public RemoveEntryTask(Cache owner, String msg, Object[] params,
                           int key, CacheEntry entry) {
        super(msg, params);
        this.owner = owner;
        this.key = key;
        this.entry = entry;
    }

    @Override
    public void run() {
        // The store is called outside the owner's monitor. Only the entries removal below holds
        // it.
        owner.store.remove(key, entry);

        synchronized (owner) {
            // The entry is removed from the store before it leaves entries.
            owner.entries.remove(key);
        }
    }
}
