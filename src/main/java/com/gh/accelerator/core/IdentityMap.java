/*
 * Fixed-size hash map that matches keys by reference, not equals(), and places them in buckets by
 * System.identityHashCode masked to the table size. Each bucket is a singly linked chain, and new
 * entries are pushed at its head. Nothing grows the table or removes entries.
 */
package com.gh.accelerator.core;

public class IdentityMap<K, V> {

    public final Entry<K, V>[] table;
    public final int mask;

    /**
     * Creates a map with a default capacity of 1024 buckets.
     */
    public IdentityMap() {
        this(1024);
    }

    @SuppressWarnings("unchecked")
    public IdentityMap(final int tableSize) {
        // tableSize must be a power of two for the mask to reach every bucket: 1024 gives mask
        // 1023, so the index is hash & 1023.
        mask = (tableSize - 1);
        table = new Entry[tableSize];
    }


    public final V get(final K key) {
        final int hash = System.identityHashCode(key);
        for (Entry<K, V> entry = table[hash & mask]; entry != null; entry = entry.next) {
            K entryKey = entry.key;

            if (key == entryKey) {
                return entry.value;
            }
        }
        return null;
    }


    /**
     * Returns true when the key was already present and its value was overwritten, and false when
     * a new entry was added.
     */
    public boolean put(final K key, final V value) {
        final int hash = System.identityHashCode(key);
        final int idx = hash & mask;

        for (Entry<K, V> entry = table[idx]; entry != null; entry = entry.next) {
            if (key == entry.key) {
                entry.value = value;
                return true;
            }
        }
        Entry<K, V> entry = new Entry<>(key, value, hash, table[idx]);
        table[idx] = entry;
        return false;
    }

    public static final class Entry<K, V> {
        public final K key;
        public V value;
        public final Entry<K, V> next;

        public Entry(final K key, final V value, final int hashCode, final Entry<K, V> next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }

    }
}
