package com.gh.accelerator.core;

import java.lang.reflect.Modifier;

/**
 * Makes an instance of a class without calling its constructors.
 */
public abstract class BaseConverter {

    public abstract <T> T allocate(Class<T> type) throws Exception;

    /**
     * Throws UnsupportedOperationException for an interface or an abstract class.
     */
    public static void validateType(Class<?> type) {
        int modifiers = type.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + type.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + type.getName());
        }
    }
}
