/*
 * A BaseConverter whose allocate always throws UnsupportedOperationException naming the requested
 * type.
 */
package com.gh.accelerator.core;

public final class UnsafeAllocator extends BaseConverter {

    @Override
    public <T> T allocate(Class<T> type) {
        throw new UnsupportedOperationException("Cannot allocate " + type);
    }
}
