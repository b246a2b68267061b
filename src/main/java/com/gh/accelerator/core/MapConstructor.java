package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashMap;

public class MapConstructor implements ObjectConstructor {

    public MapConstructor(InstanceConstructors instanceConstructors) {
    }

    @Override
    public Object construct() {
        return new LinkedHashMap<>();
    }
}
