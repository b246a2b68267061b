package com.gh.accelerator.core;

public abstract class ThreadLocalSerializer implements Feature {
    public static final ThreadLocal<SerializerContext> serializerContext = new ThreadLocal<>();
    public static final ThreadLocal<Character> separatorChar = new ThreadLocal<>();

    static {
        Character.valueOf(',');
    }

    /**
     * Publishes the context and separator in thread-locals for writeValue. It returns the
     * separator as writeValue left it, so a subclass can change it.
     */
    public final char writeWithSeparator(SerializerContext serializer, Object value, char separator) {
        serializerContext.set(serializer);
        separatorChar.set(separator);
        writeValue(value);
        serializerContext.set(null);
        return separatorChar.get();
    }

    public abstract void writeValue(Object value);
}
