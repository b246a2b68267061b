/*
 * Gson object constructor that returns a new, empty TreeMap on each call; its constructor argument
 * is not used.
 */
package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeMap;

public class TreeMapAdapter implements ObjectConstructor {
    public TreeMapAdapter(InstanceConstructors instanceConstructors) {
    }

    @Override
    public Object construct() {
        return new TreeMap();
    }
}
