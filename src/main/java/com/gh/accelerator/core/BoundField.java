package com.gh.accelerator.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;

  /**
   * Holds everything needed to read and write one reflected field. All of its references are final
   * and are set once, in the constructor.
   */
  public class BoundField extends ReflectiveAdapterFactory.BaseField {
    public final boolean accessible;
    public final TypeToken typeToken;
    public final Field field;
    public final Gson jsonAdapter;
    public final JsonTypeAdapter typeAdapter;
    public final boolean primitive;

    public BoundField(ReflectiveAdapterFactory factory, final String fieldName, final boolean serialized, final boolean deserialized,
        final Field field, final boolean accessible, final JsonTypeAdapter typeAdapter, final Gson jsonAdapter,
        final TypeToken typeToken, final boolean primitive) {
      super(fieldName, serialized, deserialized);
      this.field = field;
      this.accessible = accessible;
      this.typeAdapter = typeAdapter;
      this.jsonAdapter = jsonAdapter;
      this.typeToken = typeToken;
      this.primitive = primitive;
    }
  }
