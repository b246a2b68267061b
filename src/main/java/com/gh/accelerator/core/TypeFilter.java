package com.gh.accelerator.core;

/**
 * Acceptance is decided separately for an instance and for a class.
 */
public interface TypeFilter {

    boolean accept(FilterTarget object);

    boolean accept(Class<?> clazz);

}
