package com.gh.accelerator.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodConverter extends BaseConverter {
    public final Method method;
    public final int index;

    public MethodConverter(Method method, int index) {
        this.method = method;
        this.index = index;
    }

    @Override
    public <T> T allocate(Class<T> type) throws IllegalAccessException, InvocationTargetException {
        // The type is validated before the reflective call is made.
        BaseConverter.validateType(type);
        // Invokes a static method (null receiver) with the type and index. The cast to T
        // is unchecked.
        return (T) this.method.invoke(null, type, this.index);
    }
}
