package com.gh.accelerator.core;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 读取时将 JSON null 视为空值，写出时将数值以字符串形式输出
 */
public final class NullableLongAdapter extends JsonTypeAdapter {

    @Override
    public Object read(JsonReader in) throws IOException {
        // Only a NULL token is handled here; every other token is read through nextLong.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextLong();
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // Any non-null value that is not a Number throws ClassCastException here.
        Number number = (Number) value;
        if (number == null) {
            out.nullValue();
        } else {
            out.value(number.toString());
        }
    }
}
