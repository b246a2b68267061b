/*
 * Runtime-visible annotation on a class or field that names an adapter class. nullSafe defaults to
 * true.
 */
package com.gh.accelerator.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TypeAdapterAnnotation {
    Class<?> value();

    boolean nullSafe() default true;
}
