package com.gh.accelerator.core;

import java.util.Objects;

/**
 * A constant pool entry: its index, its tag (type) and its value, either up to three strings or a
 * number held in longVal. intVal is free for the user of the entry to cache a value in.
 */
public class Item {

    public int index;

    public int type;

    public int intVal;

    public long longVal;

    public String strVal1;

    public String strVal2;

    public String strVal3;

    public int hashCode;

    /** The next entry in the same bucket of the symbol table. */
    public Item next;

    public Item() {
    }

    /** A copy of the given key, at the given constant pool index. */
    public Item(final int index, final Item key) {
        this.index = index;
        type = key.type;
        intVal = key.intVal;
        longVal = key.longVal;
        strVal1 = key.strVal1;
        strVal2 = key.strVal2;
        strVal3 = key.strVal3;
        hashCode = key.hashCode;
    }

    public void set(final int type, final String strVal1, final String strVal2, final String strVal3) {
        this.type = type;
        this.longVal = 0;
        this.strVal1 = strVal1;
        this.strVal2 = strVal2;
        this.strVal3 = strVal3;
        hashCode = 0x7FFFFFFF & (type + Objects.hash(strVal1, strVal2, strVal3));
    }

    public void set(final int type, final long longVal) {
        set(type, null, null, null);
        this.longVal = longVal;
        hashCode = 0x7FFFFFFF & (type + Long.hashCode(longVal));
    }

    public boolean isEqualTo(final Item item) {
        return type == item.type && longVal == item.longVal && Objects.equals(strVal1, item.strVal1)
            && Objects.equals(strVal2, item.strVal2) && Objects.equals(strVal3, item.strVal3);
    }
}
