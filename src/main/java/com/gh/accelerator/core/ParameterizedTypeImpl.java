/*
 * Describes a parameterized type, such as List<String>, built at run time from its type arguments,
 * owner type and raw type. The argument array is stored and returned as given, without copying.
 * equals compares the arguments element by element and the owner and raw types with nulls allowed.
 * hashCode folds the same three fields, so equal instances hash alike.
 */
package com.gh.accelerator.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeImpl implements ParameterizedType {

    public final Type[] typeArguments;
    public final Type ownerType;
    public final Type rawType;

    public ParameterizedTypeImpl(Type[] types, Type ownerType, Type type) {
        this.typeArguments = types;
        this.ownerType = ownerType;
        this.rawType = type;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object != null && ParameterizedTypeImpl.class == object.getClass()) {
            ParameterizedTypeImpl t = (ParameterizedTypeImpl) object;
            if (!Arrays.equals(this.typeArguments, t.typeArguments)) {
                return false;
            } else if (this.ownerType != null ? !this.ownerType.equals(t.ownerType) : t.ownerType != null) {
                return false;
            } else {
                return this.rawType != null ? this.rawType.equals(t.rawType) : t.rawType == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public Type[] getActualTypeArguments() {
        return this.typeArguments;
    }

    @Override
    public Type getOwnerType() {
        return this.ownerType;
    }

    @Override
    public Type getRawType() {
        return this.rawType;
    }

    @Override
    public int hashCode() {
        int result = this.typeArguments != null ? Arrays.hashCode(this.typeArguments) : 0;
        result = 31 * result + (this.ownerType != null ? this.ownerType.hashCode() : 0);
        result = 31 * result + (this.rawType != null ? this.rawType.hashCode() : 0);
        return result;
    }
}
