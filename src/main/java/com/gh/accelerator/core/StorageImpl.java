/*
 * An empty implementation of Storage that adds no state or behaviour.
 */
package com.gh.accelerator.core;

public class StorageImpl implements Storage {
}
