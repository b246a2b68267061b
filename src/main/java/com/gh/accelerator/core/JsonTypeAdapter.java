package com.gh.accelerator.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class JsonTypeAdapter<T> extends TypeAdapter<T> {

  /**
   * Writes {@code value} as JSON to {@code out}.
   */
  public abstract void write(JsonWriter out, T value) throws IOException;

  /**
   * Reads a JSON value and converts it to a Java object.
   */
  public abstract T read(JsonReader in) throws IOException;
}
