/*
 * Declares no members, so it serves only as a type tag.
 */
package com.gh.accelerator.core;

public interface SerialMarker {
}
