package com.gh.accelerator.core;

/**
 * A serialize filter whose single method supplies the value to write in place of the given one.
 */
public interface ValueFilter extends SerializeFilter {

    /**
     * 可以改变Value的值或者类型
     */
    Object apply(Serializer serializer, Object object, String name, Object value);
}
