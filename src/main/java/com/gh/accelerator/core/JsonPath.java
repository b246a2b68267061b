/*
 * Describes a position in a JSON tree as a chain of parent links, and renders that chain as a path
 * string.
 */
package com.gh.accelerator.core;

public class JsonPath {
    public final JsonPath parent;

    public final Object key;

    public final Object segment;

    public final int index;

    public JsonPath(JsonPath parent, Object key, Object segment, int index) {
        this.parent = parent;
        this.key = key;
        this.segment = segment;
        this.index = index;
    }

    @Override
    public String toString() {
        // Recursion stops at the parentless root. Integer segments print in brackets and others
        // after a dot, so root → "items" → 0 prints "$.items[0]".
        if (this.parent == null)
            return "$";
        if(segment instanceof Integer)
            return this.parent.toString() + "[" + this.segment + "]";

        return this.parent.toString() + "." + this.segment;

    }
}
