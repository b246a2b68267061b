/*
 * Builds at class load an unmodifiable map from each of the nine primitive classes, void included,
 * to its wrapper, for example int.class to Integer.class.
 */
package com.gh.accelerator.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A mapping from primitive types to their corresponding wrapper types.
 */
public final class PrimitiveWrappers {
  /**
   * Looking up a wrapper or any other non-primitive class returns null; writes throw
   * UnsupportedOperationException.
   */
  public static final Map<Class<?>, Class<?>> primitiveToWrapper;

  static {
    // An initial capacity of 16 holds all nine entries without resizing under the default load
    // factor.
    Map<Class<?>, Class<?>> primToWrap = new HashMap<Class<?>, Class<?>>(16);
    Map<Class<?>, Class<?>> wrapToPrim = new HashMap<Class<?>, Class<?>>(16);

    primToWrap.put(boolean.class, Boolean.class);
    wrapToPrim.put(Boolean.class, boolean.class);
    primToWrap.put(byte.class, Byte.class);
    wrapToPrim.put(Byte.class, byte.class);
    primToWrap.put(char.class, Character.class);
    wrapToPrim.put(Character.class, char.class);
    primToWrap.put(double.class, Double.class);
    wrapToPrim.put(Double.class, double.class);
    primToWrap.put(float.class, Float.class);
    wrapToPrim.put(Float.class, float.class);
    primToWrap.put(int.class, Integer.class);
    wrapToPrim.put(Integer.class, int.class);
    primToWrap.put(long.class, Long.class);
    wrapToPrim.put(Long.class, long.class);
    primToWrap.put(short.class, Short.class);
    wrapToPrim.put(Short.class, short.class);
    primToWrap.put(void.class, Void.class);
    wrapToPrim.put(Void.class, void.class);

    primitiveToWrapper = Collections.unmodifiableMap(primToWrap);
    Collections.unmodifiableMap(wrapToPrim);
  }
}
