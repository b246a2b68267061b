package com.gh.accelerator.core;

/**
 * The store a Singleton holds.
 */
public interface Storage {
}
