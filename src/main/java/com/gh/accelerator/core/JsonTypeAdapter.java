package com.gh.accelerator.core;

import java.io.IOException;

public abstract class JsonTypeAdapter<T> {

  /**
   * Writes {@code value} as JSON to {@code out}.
   */
  public abstract void write(JsonWriter2 out, T value) throws IOException;

  /**
   * Reads a JSON value and converts it to a Java object.
   */
  public abstract T read(JsonReter in);

  /**
   * Converts {@code value} to a single JSON element. Fails if the writer is left with
   * unfinished elements.
   */
  public final JsonElement toJsonTree(T value) {
    try {
      JsonTreeWriter jsonWriter = new JsonTreeWriter();
      write(jsonWriter, value);
      // An array or object that was opened but never closed stays on this stack, so a partial tree
      // is rejected instead of returned.
      if (!jsonWriter.openElements.isEmpty()) {
        throw new IllegalStateException("Expected one JSON element but was " + jsonWriter.openElements);
      }
      return jsonWriter.result;
    } catch (IOException e) {
      // IOException is wrapped in an unchecked exception, so callers need no throws clause.
      throw new JsonIoException(e);
    }
  }
}
