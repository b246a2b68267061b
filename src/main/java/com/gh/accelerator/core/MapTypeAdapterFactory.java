package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Adapts maps whose keys are arbitrary Java objects to JSON objects or arrays.
 */
public final class MapTypeAdapterFactory implements TypeAdapterFactory {

    public final InstanceConstructors constructorConstructor;
    public final boolean complexKeySerialization;

    /**
     * @param complexKeySerialization whether keys are serialized as JSON trees, writing entries as arrays when a key is an object or array
     */
    public MapTypeAdapterFactory(InstanceConstructors constructorConstructor, boolean complexKeySerialization) {
        this.constructorConstructor = constructorConstructor;
        this.complexKeySerialization = complexKeySerialization;
    }

    @Override
    public <T> JsonTypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        final Type type = typeToken.getType();

        final Class<? super T> rawType = typeToken.getRawType();
        // Returning null lets other factories handle non-Map types.
        if (!Map.class.isAssignableFrom(rawType)) {
            return null;
        }

        final Class<?> rawTypeOfSrc = $Gson$Types.getRawType(type);
        final Type[] keyAndValueTypes;
        if (type == Properties.class) {
            // Properties is special-cased to String keys and values.
            keyAndValueTypes = new Type[]{String.class, String.class};
        } else {
            final Type mapType = $Gson$Types.newParameterizedTypeWithOwner(null, Map.class, $Gson$Types.getMapKeyAndValueTypes(type, rawTypeOfSrc));

            if (mapType instanceof ParameterizedType) {
                final ParameterizedType parameterizedType = (ParameterizedType) mapType;
                keyAndValueTypes = parameterizedType.getActualTypeArguments();
            } else {
                // A raw Map, or one whose Map supertype is not parameterized, reads and writes
                // keys and values as Object.
                keyAndValueTypes = new Type[]{Object.class, Object.class};
            }
        }
        // Boolean and boolean keys use TypeAdapters.BOOLEAN_AS_STRING instead of the adapter gson
        // would return.
        final TypeAdapter<?> keyAdapter = (keyAndValueTypes[0] == boolean.class || keyAndValueTypes[0] == Boolean.class) ? TypeAdapters.BOOLEAN_AS_STRING : gson.getAdapter(TypeToken.get(keyAndValueTypes[0]));
        final TypeAdapter<?> valueAdapter = gson.getAdapter(TypeToken.get(keyAndValueTypes[1]));
        // The map instance comes from the full token, so registrations for the exact map type
        // apply.
        ObjectConstructor constructor = constructorConstructor.create(typeToken);

        @SuppressWarnings({"unchecked", "rawtypes"})
        final MapAdapter<?, ?> result = new MapAdapter(gson, keyAndValueTypes[0], keyAdapter
                , keyAndValueTypes[1], valueAdapter, constructor);
        return (JsonTypeAdapter<T>) result;
    }

    public final class MapAdapter<K, V> extends JsonTypeAdapter<Map<K, V>> {
        public final JsonTypeAdapter<K> keyAdapter;
        public final JsonTypeAdapter<V> valueAdapter;
        public final ObjectConstructor<? extends Map<K, V>> mapConstructor;

        public MapAdapter(
                Gson gson, Type keyType, TypeAdapter<K> keyTypeAdapter
                , Type valueType, TypeAdapter<V> valueTypeAdapter
                , ObjectConstructor<? extends Map<K, V>> mapConstructor) {
            this.keyAdapter = new TypeAdapterRuntimeWrapper<K>(gson, keyTypeAdapter, keyType);
            this.valueAdapter = new TypeAdapterRuntimeWrapper<V>(gson, valueTypeAdapter, valueType);
            this.mapConstructor = mapConstructor;
        }

        @Override
        public Map<K, V> read(JsonReader in) throws IOException {
            final JsonToken readerToken = in.peek();
            final Map<K, V> map;

            if (readerToken == JsonToken.NULL) {
                in.nextNull();
                // For JSON null, no map is constructed and null is returned.
                map = null;
            } else {
                map = mapConstructor.construct();

                if (readerToken == JsonToken.BEGIN_ARRAY) {
                    in.beginArray();
                    while (in.hasNext()) {
                        in.beginArray(); // entry array
                        final K key = keyAdapter.read(in);
                        V value = valueAdapter.read(in);
                        V replaced = map.put(key, value);
                        // A duplicate is detected only through put's return value. A repeated key
                        // whose earlier value was null is therefore accepted and overwritten.
                        if (replaced != null) {
                            throw new JsonSyntaxException("duplicate key: " + key);
                        }
                        in.endArray();
                    }
                    in.endArray();
                } else {
                    in.beginObject();
                    while (in.hasNext()) {
                        // Runs before each key is read from the object form.
                        JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
                        final K key = keyAdapter.read(in);
                        final V value = valueAdapter.read(in);
                        final V replaced = map.put(key, value);
                        if (replaced != null) {
                            throw new JsonSyntaxException("duplicate key: " + key);
                        }
                    }
                    in.endObject();
                }
            }
            return map;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter out, Map<K, V> map) throws IOException {
            // A null map is written as JSON null.
            if (map == null) {
                out.nullValue();
                return;
            }

            if (!complexKeySerialization) {
                out.beginObject();
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    // Keys are written with String.valueOf, so a null key becomes the name "null".
                    // Two keys with equal string forms yield a repeated name.
                    out.name(String.valueOf(entry.getKey()));
                    valueAdapter.write(out, entry.getValue());
                }
            } else {
                // All keys are converted before anything is written, because a single object or
                // array key switches the whole map to array form.
                final List<JsonElement> keys = new ArrayList<JsonElement>(map.size());
                final List<V> values = new ArrayList<V>(map.size());
                boolean complexKey = false;

                for (Map.Entry<K, V> entry : map.entrySet()) {
                    final JsonElement keyElement = keyAdapter.toJsonTree(entry.getKey());
                    keys.add(keyElement);
                    values.add(entry.getValue());

                    complexKey |= (keyElement.isJsonObject() || keyElement instanceof JsonArray);
                }

                // Array form example: a key [1,2] with value "a" is written as [[[1,2],"a"]].
                if (complexKey) {
                    out.beginArray();
                    for (int i = 0, size = keys.size(); i < size; i++) {
                        out.beginArray(); // entry array
                        JsonElement keyElement = keys.get(i);
                        TypeAdapters.JSON_ELEMENT.write(out, keyElement);
                        valueAdapter.write(out, values.get(i));
                        out.endArray();
                    }
                    out.endArray();
                    // Returns here so the endObject below runs only for the two object branches.
                    return;

                } else {
                    out.beginObject();
                    for (int i = 0, size = keys.size(); i < size; i++) {
                        final JsonElement keyElement = keys.get(i);
                        final String name;
                        if (keyElement.isJsonPrimitive()) {
                            final JsonPrimitive primitive = keyElement.getAsJsonPrimitive();
                            if (primitive.isNumber()) {
                                // A number key becomes its string form, for example 3 becomes the
                                // name "3".
                                name = String.valueOf(primitive.getAsNumber());
                            } else if (primitive.isBoolean()) {
                                name = Boolean.toString(primitive.getAsBoolean());
                            } else if (primitive.isString()) {
                                name = primitive.getAsString();
                            } else {
                                throw new AssertionError();
                            }
                        } else if (keyElement instanceof JsonNull) {
                            name = "null";
                        } else {
                            throw new AssertionError();
                        }
                        out.name(name);
                        valueAdapter.write(out, values.get(i));
                    }
                }
            }

            out.endObject();
        }
    }
}
