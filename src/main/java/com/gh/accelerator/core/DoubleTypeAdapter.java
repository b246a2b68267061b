package com.gh.accelerator.core;

import java.io.IOException;

public class DoubleTypeAdapter extends JsonTypeAdapter {

  @Override
  public Object read(JsonReader in) {
    // A JSON null is consumed and returned as null instead of a Double.
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    return in.nextDouble();
  }

  @Override
  public void write(JsonWriter2 out, Object value) throws IOException {
    Number number = (Number) value;
    if (number == null) {
      out.nullValue();
    } else {
      double doubleValue = number.doubleValue();
      // Checked before writing. The original Number is written as is, not its double conversion.
      Gson.validateDouble(doubleValue);
      out.value(number);
    }
  }

  /**
   * The gson argument is not used.
   */
  public DoubleTypeAdapter(Gson gson) {}
}
