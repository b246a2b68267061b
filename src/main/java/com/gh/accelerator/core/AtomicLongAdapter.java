/*
 * Lets AtomicLong values travel as plain JSON numbers through another adapter. Reading takes the
 * delegate's Number and wraps its long value; writing unwraps the current long and hands it to the
 * delegate.
 */
package com.gh.accelerator.core;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public final class AtomicLongAdapter extends JsonTypeAdapter {

    @Override
    public Object read(JsonReader in) throws IOException {
        Number number = (Number) delegate.read(in);
        return new AtomicLong(number.longValue());
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        AtomicLong atomicLong = (AtomicLong) value;
        delegate.write(out, Long.valueOf(atomicLong.get()));
    }

    public final JsonTypeAdapter delegate;

    public AtomicLongAdapter(JsonTypeAdapter adapter) {
        delegate = adapter;
    }
}
