/*
 * Gson object constructor that gives each request a new, empty ConcurrentHashMap; the
 * InstanceConstructors argument is ignored.
 */
package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentMapCreator implements ObjectConstructor {

    @Override
    public Object construct() {
        return new ConcurrentHashMap<>();
    }

    public ConcurrentMapCreator(InstanceConstructors instanceConstructors) {

    }
}
