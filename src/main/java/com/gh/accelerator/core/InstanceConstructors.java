package com.gh.accelerator.core;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

/**
 * Constructs instances of types.
 */
@SuppressWarnings("unchecked")
public final class InstanceConstructors {

    /**
     * Keys are either full (possibly generic) types or raw classes.
     */
    public final Map<Type, TypeFactory<?>> instanceCreators;

    /**
     * The map is kept as given and is not copied.
     */
    public InstanceConstructors(Map<Type, TypeFactory<?>> instanceCreators) {
        this.instanceCreators = instanceCreators;
    }

    /**
     * Returns a factory that can construct an instance of the type of {@code typeToken}.
     */
    public <T> ObjectConstructor<T> create(TypeToken<T> typeToken) {
        // Lookup order is: exact-type factory, raw-type factory, no-arg constructor,
        // collection/map default, then UnsafeConstructor. An earlier match always wins.
        final Type type = typeToken.getType();
        final Class<? super T> rawType = typeToken.getRawType();

        // first try a factory registered for the exact type
        final TypeFactory<T> typeFactory = (TypeFactory<T>) instanceCreators.get(type);
        if (typeFactory != null) {
            return new ObjectConstructor<T>() {
                @Override
                public T construct() {
                    // The returned Factory defers the call, so a new instance comes from each
                    // create(). The full generic type is passed, not the raw class.
                    return typeFactory.create(type);
                }
            };
        }

        // then one registered for the raw type
        final TypeFactory<T> rawTypeFactory = (TypeFactory<T>) instanceCreators.get(rawType);
        if (rawTypeFactory != null) {
            return new ObjectConstructor<T>() {
                @Override
                public T construct() {
                    // This is still given the full type, so one raw-type registration can see each
                    // parameterization.
                    return rawTypeFactory.create(type);
                }
            };
        }

        // then try the no-args constructor
        ReflectiveConstructor reflectiveConstructor = null;
        try {
            // Interfaces and classes without a no-arg constructor throw NoSuchMethodException here
            // and fall through.
            final Constructor<? super T> constructor = rawType.getDeclaredConstructor();
            if (!constructor.isAccessible()) {
                // Accessibility is set once, when the factory is built, not on each create().
                constructor.setAccessible(true);
            }
            reflectiveConstructor = new ReflectiveConstructor(this, constructor);
        } catch (NoSuchMethodException e) {
            // Ignore
        }

        if (reflectiveConstructor != null) {
            return reflectiveConstructor;
        }

        // Next try well-known collection interfaces
        ObjectConstructor<T> defaultGlobalImplementation = null;
        if (Collection.class.isAssignableFrom(rawType)) {
            // SortedSet is tested before Set, since every SortedSet is also a Set.
            if (SortedSet.class.isAssignableFrom(rawType)) {
                defaultGlobalImplementation = new SortedSetConstructor(this);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                defaultGlobalImplementation = new EnumSetConstructor(this, type);
            } else if (Set.class.isAssignableFrom(rawType)) {
                defaultGlobalImplementation = new SetConstructor(this);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                defaultGlobalImplementation = new QueueConstructor(this);
            } else {
                defaultGlobalImplementation = new ArrayListFactory(this);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            // ConcurrentNavigableMap is tested first because it is both a ConcurrentMap and a
            // SortedMap.
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                defaultGlobalImplementation = new ConcurrentNavigableMapConstructor(this);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                defaultGlobalImplementation = new ConcurrentMapCreator(this);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                defaultGlobalImplementation = new TreeMapAdapter(this);
            } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom(
                    $Gson$Types.getRawType($Gson$Types.canonicalize(((ParameterizedType) type).getActualTypeArguments()[0])))) {

                // Reached only for a parameterized Map whose key type is not a String subtype. A
                // String-keyed or raw Map goes to ObjectCreator.
                defaultGlobalImplementation = new MapConstructor(this);
            } else {
                defaultGlobalImplementation = new ObjectCreator(this);
            }
        }

        if (defaultGlobalImplementation != null) {
            return defaultGlobalImplementation;
        }

        // finally fall back for any other type
        return new UnsafeConstructor(this, rawType, type);
    }

    @Override
    public String toString() {
        return instanceCreators.toString();
    }
}
