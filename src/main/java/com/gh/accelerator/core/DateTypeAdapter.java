/*
 * Gson adapter for java.util.Date; FACTORY hands out a new instance only when the requested raw
 * type is exactly Date. Reading accepts a JSON null or a string, which deserializeToDate tries
 * against three formats in turn. Writing emits JSON null or text in the US medium date-time
 * format. Because output always uses the US format, text this adapter writes parses on the second
 * attempt even when the device locale differs.
 */
package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

public final class DateTypeAdapter extends JsonTypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> JsonTypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for every other type tells Gson to ask the next registered factory.
            return type.getRawType() == Date.class?new DateTypeAdapter():null;
        }
    };
    public final DateFormat enUsFormat;
    public final DateFormat localFormat;

    public DateTypeAdapter() {
        // The locale is fixed to US so written dates look the same on every device, while
        // localFormat follows the default locale at the time of construction.
        this.enUsFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        this.localFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            return this.deserializeToDate(in.nextString());
        }
    }

    /**
     * Tries the default locale, then US, then ISO 8601; JsonSyntaxException only if all three fail.
     * Synchronized because DateFormat is not thread-safe.
     */
    public final synchronized Date deserializeToDate(String json) {
        try {
            return this.localFormat.parse(json);
        } catch (ParseException localException) {
            try {
                return this.enUsFormat.parse(json);
            } catch (ParseException enUsException) {
                try {
                    return ISO8601Utils.parse(json, new ParsePosition(0));
                } catch (ParseException isoException) {
                    throw new JsonSyntaxException(json, isoException);
                }
            }
        }
    }

    @Override
    public void write(JsonWriter out, Object object) throws IOException {
        // A value that is not a Date fails this cast with ClassCastException.
        this.writeDate(out,(Date)object);
    }

    /**
     * Synchronized on the same monitor as deserializeToDate because both use enUsFormat.
     */
    public synchronized void writeDate(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            String dateFormatAsString = this.enUsFormat.format(value);
            out.value(dateFormatAsString);
        }

    }
}
