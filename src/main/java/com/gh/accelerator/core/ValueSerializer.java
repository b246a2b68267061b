/*
 * Converts a value of type T into a JsonElement, given its declared type and a DialogEvent
 * context.
 */
package com.gh.accelerator.core;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface ValueSerializer<T> {

    JsonElement serialize(T src, Type typeOfSrc, DialogEvent context);
}
