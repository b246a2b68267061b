package com.gh.accelerator.core;

import com.alibaba.fastjson.serializer.ObjectSerializer;

/**
 * Marker interface that adds no members to ObjectSerializer.
 */
public interface Tagged extends ObjectSerializer {
}
