package com.gh.accelerator.core;

/**
 * Declares no methods, so it serves only as a type.
 */
public interface Callback {
}
