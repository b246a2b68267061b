package com.gh.accelerator.core;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeFilter;

/**
 * Extends SerializeFilter; implementations decide a match from serializer, value and exp.
 */
public interface Matcher2 extends SerializeFilter{

     boolean matches(JSONSerializer serializer, Object value, String exp);
}
