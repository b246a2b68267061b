/*
 * Builds a class file's constant pool. The bytes go into pool, indexes come from poolIndex, and a
 * 256-bucket chained hash table of Items finds entries already added. An entry that refers to Utf8
 * entries adds those first, so the bytes and indexes it points at always come before it.
 */
package com.gh.accelerator.core;

/**
 * The constant pool of one class, shared by its method writers: the pool's bytes, the index the
 * next entry gets, a hash table of the entries already added, and the list of method writers.
 * Each newXXX method adds an entry only when an equal one is not in the pool yet.
 */
public class SymbolTable {

    /** A reusable key for the caller's own lookups; the methods here use keys of their own. */
    public final Item lookupKey = new Item();

    public final ByteVector pool = new ByteVector();

    /** Index 0 of a constant pool is unused, so the first entry gets 1. */
    public int poolIndex = 1;

    public MethodWriter firstMethod;

    public MethodWriter lastMethod;

    private final Item utf8Key = new Item();

    private final Item key = new Item();

    /**
     * Fixed at 256 buckets; the chains grow and nothing is ever rehashed.
     */
    private final Item[] items = new Item[256];

    public Item get(final Item key) {
        Item item = items[key.hashCode % items.length];
        // Walks the bucket's chain until it finds an Item that the key reports as equal; gives
        // null when there is none.
        while (item != null && !key.isEqualTo(item)) {
            item = item.next;
        }
        return item;
    }

    public void put(final Item item) {
        int bucket = item.hashCode % items.length;
        // Prepends to the chain without checking for an equal entry, so callers look the entry up
        // with get first.
        item.next = items[bucket];
        items[bucket] = item;
    }

    public int newUTF8(final String value) {
        // Tag 1 is CONSTANT_Utf8 in the class file format. utf8Key is kept apart from key because
        // newStringRef and newNameTypeItem call newUTF8 while key still holds their own entry.
        utf8Key.set(1, value, null, null);
        Item result = get(utf8Key);
        if (result == null) {
            pool.putByte(1);
            pool.putUTF8(value);
            // This method returns an index rather than an Item, unlike the other new methods.
            result = new Item(poolIndex++, utf8Key);
            put(result);
        }
        return result.index;
    }

    public Item newClassItem(final String internalName) {
        return newStringRef(7, internalName);
    }

    public Item newNameTypeItem(final String name, final String descriptor) {
        // Tag 12 is CONSTANT_NameAndType.
        key.set(12, name, descriptor, null);
        Item result = get(key);
        if (result == null) {
            // Both Utf8 entries are added before the NameAndType bytes are written, which keeps
            // byte order equal to index order. For example, with poolIndex 4 and two new strings,
            // the name gets 4, the descriptor 5 and the NameAndType 6.
            int nameIndex = newUTF8(name);
            int descriptorIndex = newUTF8(descriptor);
            pool.put12(12, nameIndex);
            pool.putShort(descriptorIndex);
            result = new Item(poolIndex++, key);
            put(result);
        }
        return result;
    }

    /**
     * Adds an Integer, Long, Double or String constant. Long and Double entries take two indexes.
     */
    public Item newConstItem(final Object value) {
        if (value instanceof String) {
            return newStringRef(8, (String) value);
        }
        if (value instanceof Integer) {
            key.set(3, (Integer) value);
        } else if (value instanceof Long) {
            key.set(5, (Long) value);
        } else if (value instanceof Double) {
            // The raw bits are stored, which differ for 0.0 and -0.0 and keep a NaN's exact
            // pattern in the pool.
            key.set(6, Double.doubleToRawLongBits((Double) value));
        } else {
            // Any other type, such as a Float, is rejected before the pool changes.
            throw new IllegalArgumentException("value " + value);
        }
        Item result = get(key);
        if (result == null) {
            pool.putByte(key.type);
            // Tag 3 is Integer, written as four bytes; Long (5) and Double (6) are written high
            // word first.
            if (key.type == 3) {
                pool.putInt((int) key.longVal);
            } else {
                pool.putInt((int) (key.longVal >>> 32));
                pool.putInt((int) key.longVal);
            }
            result = new Item(poolIndex, key);
            // For example, a Long added at index 9 takes indexes 9 and 10, and the next entry gets
            // 11.
            poolIndex += key.type == 3 ? 1 : 2;
            put(result);
        }
        return result;
    }

    /** A Class (tag 7) or String (tag 8) entry, which points at a Utf8 entry. */
    private Item newStringRef(final int tag, final String value) {
        key.set(tag, value, null, null);
        Item result = get(key);
        if (result == null) {
            // newUTF8 runs as an argument before put12 writes, so the Utf8 bytes come first.
            pool.put12(tag, newUTF8(value));
            result = new Item(poolIndex++, key);
            put(result);
        }
        return result;
    }
}
