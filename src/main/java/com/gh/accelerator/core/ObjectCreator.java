package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.LinkedTreeMap;

public class ObjectCreator implements ObjectConstructor {

    /**
     * The provider is ignored; every call returns a new LinkedTreeMap.
     */
    public ObjectCreator(InstanceConstructors provider) {
    }

    @Override
    public Object construct() {
        return new LinkedTreeMap<>();
    }
}
