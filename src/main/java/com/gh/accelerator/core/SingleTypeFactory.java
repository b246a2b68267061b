/*
 * Gson TypeAdapterFactory bound to a single class. It returns its fixed adapter only for that raw
 * type, and returns null otherwise so that Gson tries its other factories.
 */
package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class SingleTypeFactory implements TypeAdapterFactory {

    public final Class type;
    public final JsonTypeAdapter typeAdapter;

    public SingleTypeFactory(Class type, JsonTypeAdapter typeAdapter) {
        this.type = type;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public <T> JsonTypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Only the raw class is compared, so every parameterization of type matches while
        // subclasses of it do not.
        if (typeToken.getRawType() == type)
            return typeAdapter;
        return null;
    }

    @Override
    public String toString() {
        // Produces text such as "Factory[type=java.lang.String,adapter=...]" for debugging output.
        StringBuilder sb = new StringBuilder();
        sb.append("Factory[type=").append(type.getName());
        sb.append(",adapter=").append(typeAdapter);
        sb.append("]");
        return sb.toString();
    }
}
