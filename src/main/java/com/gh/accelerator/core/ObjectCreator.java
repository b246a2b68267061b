package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.LinkedTreeMap;

public class ObjectCreator implements ObjectConstructor {

    /**
     * The instance constructors are ignored; every call returns a new LinkedTreeMap.
     */
    public ObjectCreator(InstanceConstructors instanceConstructors) {
    }

    @Override
    public Object construct() {
        return new LinkedTreeMap<>();
    }
}
