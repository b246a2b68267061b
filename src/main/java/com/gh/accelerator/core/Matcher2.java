package com.gh.accelerator.core;

/**
 * Extends Feature; implementations decide a match from context, value and exp.
 */
public interface Matcher2 extends Feature{

     boolean matches(SerializerContext context, Object value, String exp);
}
