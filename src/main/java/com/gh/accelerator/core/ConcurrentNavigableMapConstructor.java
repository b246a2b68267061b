package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.concurrent.ConcurrentSkipListMap;

public class ConcurrentNavigableMapConstructor implements ObjectConstructor {

    public ConcurrentNavigableMapConstructor(InstanceConstructors instanceConstructors) {
    }

    @Override
    public Object construct() {
        return new ConcurrentSkipListMap<>();
    }
}
