package com.gh.accelerator.core;

import java.lang.reflect.Type;

/**
 * Creates objects from {@link Type}s.
 */
public interface TypeFactory<T> {
    /**
     * Returns an object built for the given reflective Type.
     */
    T create(Type type);
}
