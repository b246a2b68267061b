package com.gh.accelerator.core;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Turns a JsonElement into a value of T; typeOfT gives the type asked for.
 */
public interface ObjectDeserializer<T> {

    T deserialize(JsonElement json, Type typeOfT, Marker context);
}
