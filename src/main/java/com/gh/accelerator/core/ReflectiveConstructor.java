/*
 * Supplies Gson's ObjectConstructor from a stored no-arg constructor; each construct call makes a
 * new instance.
 */
package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Calls the no-arg constructor on each construct().
 */
public class ReflectiveConstructor<T> implements ObjectConstructor<T> {
    public final Constructor<? super T> constructor;

    public ReflectiveConstructor(InstanceConstructors instanceConstructors, Constructor<? super T> constructor) {
        this.constructor = constructor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T construct() {
        try {
            return (T) constructor.newInstance();
        } catch (InstantiationException e) {
            // An abstract class gives InstantiationException, which is reported as a
            // RuntimeException.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        } catch (InvocationTargetException e) {
            // The exception the constructor itself threw becomes the cause, in place of the
            // reflective wrapper.
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            // An access failure is treated as a broken invariant, so the constructor passed in
            // must already be callable from here.
            throw new AssertionError(e);
        }
    }
}
