/*
 * Wraps a Gson TypeAdapter so that a value declared as a plain class or a type variable can be
 * written with the adapter of its actual class; reading is never changed.
 */
package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads through delegate; writes through the adapter of the value's runtime type when that one is
 * more specific than the declared type.
 */
public final class TypeAdapterRuntimeWrapper<T> extends JsonTypeAdapter<T> {
    public final Gson context;
    public final TypeAdapter<T> delegate;
    public final Type type;

    public TypeAdapterRuntimeWrapper(Gson context, TypeAdapter<T> delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = delegate;
        // Only Class and TypeVariable declared types are reconsidered. A parameterized type such
        // as List<String>, or a null value, always goes to delegate.
        if (value != null && (type instanceof Class || type instanceof TypeVariable) && value.getClass() != type) {
            // For example, a value declared as Object that holds an Integer gets Gson's Integer
            // adapter; that adapter is not reflective, so it is chosen.
            TypeAdapter<T> runtimeTypeAdapter = (TypeAdapter<T>) context.getAdapter(TypeToken.get(value.getClass()));
            // A reflective adapter for the runtime type loses to one registered for the declared type.
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)
                    || delegate instanceof ReflectiveTypeAdapterFactory.Adapter) {
                chosen = runtimeTypeAdapter;
            }
        }
        // Exactly one adapter writes the value. For example, with a declared type Animal that has
        // a custom adapter and a Dog value that has none, Dog's adapter is reflective and delegate
        // is not, so delegate writes it.
        chosen.write(out, value);
    }
}
