/*
 * Base fastjson filter. writeWithSeparator stores the serializer and separator in thread locals,
 * calls the subclass's writeValue, clears the serializer, and then returns the separator as it
 * stands after writeValue.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeFilter;

public abstract class ThreadLocalSerializer implements SerializeFilter {
    public static final ThreadLocal<JSONSerializer> serializerLocal = new ThreadLocal<>();
    public static final ThreadLocal<Character> separatorChar = new ThreadLocal<>();

    static {
        Character.valueOf(',');
    }

    public final char writeWithSeparator(JSONSerializer serializer, Object value, char separator) {
        serializerLocal.set(serializer);
        separatorChar.set(separator);
        writeValue(value);
        serializerLocal.set(null);
        return separatorChar.get();
    }

    public abstract void writeValue(Object value);
}
