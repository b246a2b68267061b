/*
 * Gives Gson a fresh empty set for each construct call.
 */
package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashSet;

public class SetConstructor implements ObjectConstructor {

    public SetConstructor(InstanceConstructors instanceConstructors) {
    }

    @Override
    public Object construct() {
        // A LinkedHashSet keeps insertion order, so the elements iterate in the order they were
        // read.
        return new LinkedHashSet<>();
    }
}
