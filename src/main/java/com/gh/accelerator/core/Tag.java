/*
 * Declares an empty marker interface with no methods.
 */
package com.gh.accelerator.core;

public interface Tag {
}
