/*
 * Reads and writes JSON numbers as doubles: JSON null maps to Java null in both directions, and
 * writing rejects NaN or infinite values because JSON has no form for them.
 */
package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends JsonTypeAdapter {

  @Override
  public Object read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    return in.nextDouble();
  }

  @Override
  public void write(JsonWriter out, Object value) throws IOException {
    Number number = (Number) value;
    if (number == null) {
      out.nullValue();
    } else {
      double doubleValue = number.doubleValue();
      if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
        throw new IllegalArgumentException(doubleValue + " is not a valid double value as per JSON specification.");
      }
      out.value(number);
    }
  }

  /**
   * The Gson argument is accepted but not kept.
   */
  public DoubleTypeAdapter(Gson gson) {}
}
