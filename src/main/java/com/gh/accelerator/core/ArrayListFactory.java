/*
 * Supplies Gson with a new, empty raw ArrayList on each construct call, so every deserialized list
 * gets its own instance.
 */
package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayList;

/**
 * 创建数组Factory
 */
public class ArrayListFactory implements ObjectConstructor {
    public ArrayListFactory(InstanceConstructors instanceConstructors){

    }
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList construct() {
        return new ArrayList();
    }
}
