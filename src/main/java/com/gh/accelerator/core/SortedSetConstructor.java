package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeSet;

public class SortedSetConstructor implements ObjectConstructor {

  /**
   * The instance constructors are ignored.
   */
  public SortedSetConstructor(InstanceConstructors instanceConstructors) {
  }

  @Override
  public Object construct() {
    // Uses natural ordering, so adding null or an element that is not Comparable fails at run
    // time.
    return new TreeSet<>();
  }
}
