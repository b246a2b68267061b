/*
 * A final IOException subtype whose only constructor takes a message.
 */
package com.gh.accelerator.core;

import java.io.IOException;

public final class SerializationIoException extends IOException {

  public SerializationIoException(String message) {
    super(message);
  }
}
