package com.gh.accelerator.core;

/**
 * Marker interface that adds no members to ObjectDeserializer2.
 */
public interface Tagged extends ObjectDeserializer2 {
}
