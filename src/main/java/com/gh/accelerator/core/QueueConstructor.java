package com.gh.accelerator.core;

import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;

public class QueueConstructor implements ObjectConstructor {

    public QueueConstructor(InstanceConstructors instanceConstructors) {
    }

    @Override
    public Object construct() {
        return new ArrayDeque<>();
    }
}
