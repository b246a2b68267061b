package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class selects which types to omit.
 */
public final class Excluder
    implements TypeAdapterFactory, Cloneable {

    /**
     * Shared default with version -1 (no version filtering) and empty strategy lists.
     */
    public static final Excluder DEFAULT = new Excluder();
    public boolean requireExpose;
    public double version = -1.0D;
    public int modifiers = Modifier.TRANSIENT | Modifier.STATIC;
    public boolean serializeInnerClasses = true;
    public List<TypeFilter> serializationStrategies;
    public List<TypeFilter> deserializationStrategies;

    public Excluder() {
        serializationStrategies = Collections.emptyList();
        deserializationStrategies = Collections.emptyList();
    }

    public final boolean isAnonymousOrLocal(Class<?> clazz) {
        // Enums never count, since enum constants with bodies compile to anonymous classes.
        return !Enum.class.isAssignableFrom(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    public final boolean isInnerClass(Class<?> clazz) {
        // A member class without the static modifier bit is an inner class.
        return clazz.isMemberClass() && (clazz.getModifiers() & Modifier.STATIC) == 0;
    }

    public final boolean isValidVersion(DoubleField since, Until until) {
        // since is inclusive and until exclusive. With version 1.5, since 1.5 passes but until 1.5
        // excludes.
        return (since == null || since.value() <= version) && (until == null || until.value() > version);
    }

    @Override
    public Object clone() {
        Excluder excluder;
        try {
            // Shallow copy, so the strategy lists are shared with the original.
            excluder = (Excluder)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        return excluder;
    }

    @Override
    public <T> JsonTypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // skipSerialize holds the serialization result and skipDeserialize the deserialization
        // result. Null is returned when neither applies, so other factories handle the type.
        final boolean skipSerialize = excludeClass(rawType, true);
        final boolean skipDeserialize = excludeClass(rawType, false);
        if (!skipSerialize && !skipDeserialize) {
            return null;
        }
        return new JsonTypeAdapter<T>() {

            // Looked up lazily on first use, skipping this factory.
            private TypeAdapter<T> delegate;

            @Override
            public T read(JsonReader i) throws IOException {
                if (!skipDeserialize) {
                    TypeAdapter<T> delegate = this.delegate;
                    if (delegate == null) {
                        this.delegate = delegate = gson.getDelegateAdapter(Excluder.this, type);
                    }
                    return delegate.read(i);
                } else {
                    // The value is consumed so the reader stays in position, and null is returned.
                    i.skipValue();
                    return null;
                }
            }

            @Override
            public void write(JsonWriter o, T data)
                throws IOException {
                if (skipSerialize) {
                    // An excluded value is written as JSON null.
                    o.nullValue();
                    return;
                } else {
                    TypeAdapter<T> delegate = this.delegate;
                    if (delegate == null) {
                        this.delegate = delegate = gson.getDelegateAdapter(Excluder.this, type);
                    }
                    delegate.write(o, data);
                    return;
                }
            }
        };
    }

    public boolean excludeClass(Class<?> clazz, boolean serialize) {
        // Checks run in order: version, inner class, anonymous or local, then the strategies. The
        // first match excludes the class.
        if (version != -1.0D && !isValidVersion(clazz.getAnnotation(DoubleField.class), clazz.getAnnotation(Until.class))) {
            return true;
        }
        if (!serializeInnerClasses && isInnerClass(clazz)) {
            return true;
        }
        if (isAnonymousOrLocal(clazz)) {
            return true;
        }
        List<TypeFilter> filter = serialize ? serializationStrategies : deserializationStrategies;
        Iterator<TypeFilter> iterator = filter.iterator();
        TypeFilter excludeWith;
        do {
            if (!iterator.hasNext()) {
                break;
            }
            excludeWith = iterator.next();
            if (excludeWith.accept(clazz)) {
                return true;
            }
        } while (true);
        return false;
    }
}
