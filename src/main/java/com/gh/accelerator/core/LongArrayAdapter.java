/*
 * Converts between a JSON array and an AtomicLongArray, reading and writing each element through
 * elementAdapter. Reading collects values into a list first, since the array length is only known
 * once the closing bracket is reached.
 */
package com.gh.accelerator.core;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLongArray;

public final class LongArrayAdapter extends JsonTypeAdapter {
    public final JsonTypeAdapter elementAdapter;

    public LongArrayAdapter(JsonTypeAdapter elementAdapter) {
        this.elementAdapter = elementAdapter;
    }

    @Override
    public AtomicLongArray read(JsonReader in) throws IOException {
        List<Long> list = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            // Each element must be read back as a Number or the cast throws; a Double such as 2.9
            // becomes 2 through longValue.
            long value = ((Number) elementAdapter.read(in)).longValue();
            list.add(value);
        }
        in.endArray();
        int length = list.size();
        AtomicLongArray array = new AtomicLongArray(length);
        for (int i = 0; i < length; ++i) {
            array.set(i, list.get(i));
        }
        return array;
    }

    @Override
    public void write(JsonWriter out, Object object) throws IOException {
        AtomicLongArray value = (AtomicLongArray) object;
        out.beginArray();
        for (int i = 0, length = value.length(); i < length; i++) {
            // Each element is passed to elementAdapter boxed as a Long.
            elementAdapter.write(out, value.get(i));
        }
        out.endArray();
    }
}
