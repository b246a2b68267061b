/*
 * Declares an empty interface that adds no methods or constants.
 */
package com.gh.accelerator.core;

public interface Marker4 {
}
