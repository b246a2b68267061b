package com.gh.accelerator.core;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonElement {

  public boolean isJsonArray() {
    // Only JsonArray2 counts as an array.
    return (this instanceof com.gh.accelerator.core.JsonArray2);
  }

  public boolean isJsonNull() {
    return (this instanceof JsonNull);
  }

  public boolean isJsonPrimitive() {
    return (this instanceof JsonPrimitive);
  }

  /**
   * Throws IllegalStateException for any element that is not a primitive.
   */
  public JsonPrimitive asJsonPrimitive() {
    if (!(this instanceof JsonPrimitive)) {
      throw new IllegalStateException("Not a JSON Primitive: " + this);
    }
    return (JsonPrimitive) this;
  }

  @Override
  public String toString() {
    try {
      StringWriter stringWriter = new StringWriter();
      JsonWriter2 jsonWriter = new JsonWriter2(stringWriter);
      // Lenient mode lets any element, including a bare primitive or null, be written as the whole
      // output.
      jsonWriter.lenient = true;
      TypeAdapters.JSON_ELEMENT.write(jsonWriter, this);
      return stringWriter.toString();
    } catch (IOException e) {
      // Writing to a StringWriter does not throw IOException, so reaching this line is treated as
      // impossible.
      throw new AssertionError(e);
    }
  }
}
