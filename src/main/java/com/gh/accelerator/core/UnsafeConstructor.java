/*
 * A Gson ObjectConstructor that allocates rawType directly through Gson's UnsafeAllocator. No
 * constructor or field initialiser runs, so fields start at their default values.
 */
package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

/**
 * Makes an instance without calling a constructor, for types that have no no-arg constructor.
 */
public class UnsafeConstructor<T> implements ObjectConstructor<T> {
    public final Class<? super T> rawType;
    public final Type type;

    public UnsafeConstructor(InstanceConstructors instanceConstructors, Class<? super T> rawType, Type type) {
        this.rawType = rawType;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        try {
            return (T) com.google.gson.internal.UnsafeAllocator.INSTANCE.newInstance(rawType);
        } catch (Exception e) {
            // type is used only in this message. Any allocation failure, for example for an
            // interface, surfaces as this RuntimeException.
            throw new RuntimeException("Unable to create instance of " + type
                    + ". Registering a TypeFactory or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
        }
    }
}
