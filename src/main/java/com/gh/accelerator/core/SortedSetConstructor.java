package com.gh.accelerator.core;

import java.util.TreeSet;

public class SortedSetConstructor implements Factory {

  /**
   * The provider is ignored.
   */
  public SortedSetConstructor(Provider jsonAdapterProvider) {
  }

  @Override
  public Object create() {
    // Uses natural ordering, so adding null or an element that is not Comparable fails at run
    // time.
    return new TreeSet<>();
  }
}
