/*
 * Wraps java.lang.reflect for chained calls. A factory method fixes the class and the target,
 * select or method stores one member in a public field, and get, set or invoke then act on that
 * member. Each lookup walks the class and its superclasses, but not its interfaces, and makes the
 * member accessible. One instance holds one field and one method at a time: a new select or method
 * call replaces the earlier member, and bindTo reuses it on another object.
 */
package com.gh.accelerator.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflective access to one class: select a field and get/set it, or pick a method and invoke it,
 * on the bound target (null for static members). Members are looked up on the class and then on
 * its superclasses.
 */
public class Reflection {
    public Class<?> type;
    public Object target;
    /**
     * Null until select succeeds; get and set always act on the field selected last.
     */
    public Field field;
    public Method method;

    public Reflection(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static Reflection on(Object target) {
        return new Reflection(target.getClass(), target);
    }

    public static Reflection of(Object target) {
        return on(target);
    }

    public static Reflection ofClass(Class<?> type) {
        return new Reflection(type, null);
    }

    public Reflection bindTo(Object target) {
        this.target = target;
        return this;
    }

    public Reflection select(String name) throws ReflectionException {
        // A field in a subclass is found before a field of the same name in a superclass, so the
        // subclass field hides it.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
                field.setAccessible(true);
                return this;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new ReflectionException("no field " + name + " in " + type);
    }

    public Object get() throws ReflectionException {
        try {
            // For a static field the target is ignored. With no field selected, the
            // NullPointerException is caught and rethrown as ReflectionException, which keeps only
            // the exception's text and not its cause.
            return field.get(target);
        } catch (Exception e) {
            throw new ReflectionException(e.toString());
        }
    }

    public void set(Object value) throws ReflectionException {
        try {
            field.set(target, value);
        } catch (Exception e) {
            throw new ReflectionException(e.toString());
        }
    }

    /**
     * Error here is the nested checked Reflection.Error, not java.lang.Error, so callers must
     * catch or declare it.
     */
    public Reflection method(String name, Class<?>... parameterTypes) throws Error {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                // parameterTypes must match the declared types exactly; for example, Integer.class
                // does not find a method declared with int.
                method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return this;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new Error("no method " + name + " in " + type);
    }

    public Object invoke(Object... args) throws Error {
        try {
            // The arguments are passed as given. An exception thrown by the method itself arrives
            // wrapped by reflection and is turned into Error with only its text.
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new Error(e.toString());
        }
    }

    /** A method could not be found or invoked. */
    public static class Error extends Exception {
        public Error(String message) {
            super(message);
        }
    }

    /** A field could not be found, read or written. */
    public static class ReflectionException extends Exception {
        public ReflectionException(String message) {
            super(message);
        }
    }
}
