package com.fenvetro.util;

/**
 * A {@link LongSet} kept in an open-addressing hash table of primitive longs.
 */
public class LongHashSet implements LongSet {
    private long[] keys = new long[16];
    private boolean[] used = new boolean[16];
    private int size;

    @Override
    public boolean add(long value) {
        if ((size + 1) * 2 > keys.length)
            rehash(keys.length * 2);
        int mask = keys.length - 1;
        int i = hash(value) & mask;
        while (used[i]) {
            if (keys[i] == value)
                return false;
            i = (i + 1) & mask;
        }
        used[i] = true;
        keys[i] = value;
        size++;
        return true;
    }

    @Override
    public long[] toLongArray() {
        long[] result = new long[size];
        int n = 0;
        for (int i = 0; i < keys.length; i++)
            if (used[i])
                result[n++] = keys[i];
        return result;
    }

    private void rehash(int capacity) {
        long[] oldKeys = keys;
        boolean[] oldUsed = used;
        keys = new long[capacity];
        used = new boolean[capacity];
        size = 0;
        for (int i = 0; i < oldKeys.length; i++)
            if (oldUsed[i])
                add(oldKeys[i]);
    }

    private static int hash(long value) {
        long h = value * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32));
    }
}
