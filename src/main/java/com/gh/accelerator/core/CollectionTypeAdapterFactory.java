/*
 * Supplies JSON adapters for any Collection type. create finds the element type, fetches Gson's
 * adapter for it and a constructor for the concrete collection, and pairs them in a
 * CollectionAdapter. Reading builds a fresh collection and adds each array element in order;
 * writing emits one array entry per member. A JSON null maps to a null collection in both
 * directions.
 */
package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> JsonTypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class<? super T> currentCls = typeToken.getRawType();

        // Returning null tells Gson this factory does not handle the type, so Gson tries its other
        // factories.
        if (!Collection.class.isAssignableFrom(currentCls)) {
            return null;
        }

        Type currentType = typeToken.getType();
        // For a raw or unparameterised collection this resolves to Object, so elements go through
        // Gson's Object adapter.
        Type actualType = $Gson$Types.getCollectionElementType(currentType, currentCls);

        TypeAdapter<?> mAdapter = gson.getAdapter(TypeToken.get(actualType));
        // The injected InstanceConstructors supplies how to instantiate the requested collection
        // type.
        ObjectConstructor<T> constructor = constructorConstructor.create(typeToken);

        return (JsonTypeAdapter<T> ) new CollectionAdapter(gson, actualType, mAdapter, constructor);
    }

    public final InstanceConstructors constructorConstructor;

    public CollectionTypeAdapterFactory(InstanceConstructors instanceConstructors) {
        constructorConstructor = instanceConstructors;
    }

    public static final class CollectionAdapter<E> extends JsonTypeAdapter {

        public final JsonTypeAdapter<E> delegate;
        public final ObjectConstructor<? extends Collection<E>> constructor;

        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            Collection<E> currentArray;

            // The null token must be consumed with nextNull; otherwise the reader stays on it and
            // the caller's next read fails.
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                currentArray = null;
            } else {
                // A new collection is built for each array, so results read from different
                // documents never share state.
                currentArray = constructor.construct();
                jsonReader.beginArray();

                while (jsonReader.hasNext()) {
                    E member = delegate.read(jsonReader);
                    currentArray.add(member);
                }

                jsonReader.endArray();
            }

            return currentArray;
        }

        @Override
        public void write(JsonWriter out, Object object) throws IOException {
            Collection<E> members = (Collection<E>) object;

            if (members == null) {
                out.nullValue();
                return;
            }

            out.beginArray();

            for (E member : members) {
                delegate.write(out, member);
            }

            out.endArray();
        }

        public CollectionAdapter(Gson gson, Type type, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            // Elements go through TypeAdapterRuntimeWrapper with the declared element type, not
            // through elementTypeAdapter directly.
            delegate = new TypeAdapterRuntimeWrapper<>(gson, elementTypeAdapter, type);
            this.constructor = constructor;
        }
    }
}
