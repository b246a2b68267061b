/*
 * Holds BaseField, an abstract record of one reflected field: its name and two flags, all fixed at
 * construction.
 */
package com.gh.accelerator.core;

public final class ReflectiveAdapterFactory {

    /**
     * The name of one reflected field and whether it is written and read.
     */
    public abstract static class BaseField {
        public final String name;
        public final boolean serialized;
        public final boolean deserialized;

        /**
         * The constructor is protected, so only subclasses can create a BaseField.
         */
        protected BaseField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }
    }
}
