/*
 * Serializes and deserializes AtomicReference, WeakReference and SoftReference values as their
 * contents. Reading parses the first type argument and wraps the result in the reference type
 * named by the raw type. Writing unwraps the reference and writes the held value.
 */
package com.gh.accelerator.core;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicReference;

public class ReferenceDeserializer implements ObjectSerializer, ObjectDeserializer {
    /**
     * One shared instance can serve every reference field, since the class keeps no state.
     */
    public static final ReferenceDeserializer instance = new ReferenceDeserializer();

    @Override
    public int getFastMatchToken() {
        return JSONToken.LBRACE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        // The type must be parameterized: a raw AtomicReference causes a ClassCastException here.
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type paramType = parameterizedType.getActualTypeArguments()[0];
        // For AtomicReference<String> and input "x", the value "x" is parsed and then wrapped.
        Object value = parser.parseObject(paramType);

        Type rawType = parameterizedType.getRawType();

        if (rawType == AtomicReference.class) {
            return (T) new AtomicReference<>(value);
        }
        if (rawType == WeakReference.class) {
            return (T) new WeakReference<>(value);
        }
        if (rawType == SoftReference.class) {
            return (T) new SoftReference<>(value);
        }

        // Any other raw type, such as PhantomReference, is rejected after its value has already
        // been parsed.
        throw new UnsupportedOperationException(rawType.toString());
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
        // An AtomicReference is read with get(); anything else is cast to Reference, and a cleared
        // weak or soft reference writes null.
        Object value = object instanceof AtomicReference ? ((AtomicReference<?>) object).get() : ((Reference<?>) object).get();
        serializer.write(value);
    }
}
