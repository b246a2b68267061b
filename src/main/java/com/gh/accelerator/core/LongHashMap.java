/*
 * Hash map keyed by primitive long so keys are not boxed, built on chained buckets. put adds new
 * entries at the head of their bucket's chain and doubles the capacity once size passes threshold.
 * rehash relinks every entry into a fresh table and recomputes threshold.
 */
package com.gh.accelerator.core;

public final class LongHashMap<T> {

    /**
     * Must match table.length, since bucket indexes are taken modulo capacity.
     */
    public int capacity = 16;
    public int size;
    public int threshold = 21; // It means (capacity * 4) / 3;
    @SuppressWarnings("unchecked")
    public Entry<T>[] table = new Entry[16];

    public T get(long key) {
        // XORs the high and low 32 bits, clears the sign bit so the remainder is non-negative,
        // then takes it modulo capacity. For example, key 5 at capacity 16 gives bucket 5, and key
        // 2^32+1 gives 1^1 = bucket 0.
        int mod = (((int) key ^ (int) (key >>> 32)) & Integer.MAX_VALUE) % capacity;
        Entry<T> entry = table[mod];
        while (entry != null) {
            if (entry.key == key)
                return entry.value;

            entry = entry.next;
        }
        return null;
    }

    public T put(long key, T value) {
        int mod = (((int) key ^ (int) (key >>> 32)) & Integer.MAX_VALUE) % capacity;
        Entry<T> entry = table[mod], first = entry;
        while (entry != null) {
            if (entry.key == key) {
                T result = entry.value;
                entry.value = value;
                return result;
            }
            entry = entry.next;
        }

        table[mod] = new Entry<>(key, value, first);
        size++;
        // Starting from capacity 16 and threshold 21, the 22nd distinct key doubles the capacity
        // to 32, and threshold becomes 42.
        if (size > threshold)
            rehash(capacity * 2);
        return null;
    }

    public void ensureCapacity(int entryCount) {
        // Sizes the table at five thirds of entryCount. For example, 30 gives capacity 50 and
        // threshold 66. It rehashes even when that is smaller than the current capacity.
        rehash((entryCount * 5) / 3);
    }

    public void rehash(int newCapacity) {
        @SuppressWarnings("unchecked")
        Entry<T>[] newTable = new Entry[newCapacity];

        Entry<T> next;
        int length = table.length, hash;
        Entry<T> entry;

        int index = 0;
        while (index < length) {
            entry = table[index];
            while (entry != null) {
                long k = entry.key;
                // This is the same bucket formula as get and put, since XOR ignores operand order.
                // Entries are relinked rather than copied, which reverses their order within each
                // bucket.
                hash = (((int) (k >>> 32) ^ (int) k) & Integer.MAX_VALUE) % newCapacity;
                next = entry.next;
                entry.next = newTable[hash];
                newTable[hash] = entry;
                entry = next;
            }
            index++;
        }

        table = newTable;
        capacity = newCapacity;
        threshold = (newCapacity * 4) / 3;
    }

    /**
     * Chain node whose key is fixed while put replaces its value in place.
     */
    public static final class Entry<T> {

        public final long key;
        public Entry<T> next;
        public T value;

        public Entry(long key, T value, Entry<T> next) {
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }
}
