/*
 * Keeps long values in two parallel arrays, using linear probing from a mixed hash of each value.
 * add grows the table before it would become more than half full, remove closes the gap it leaves
 * by re-adding the rest of the probe run, and lookups stop at the first free slot, so together
 * these keep every value reachable from its hash slot. Bulk removals work over a copy of the
 * values because the iterator cannot remove.
 */
package com.fenvetro.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A {@link LongSet} kept in an open-addressing hash table of primitive longs.
 */
public class LongHashSet extends AbstractSet<Long> implements LongSet, Serializable {
    private static final long serialVersionUID = 0;

    /**
     * The lengths stay a power of two so that masking with length minus one wraps an index; a key
     * counts only where used is true at the same index.
     */
    private long[] keys = new long[16];
    private boolean[] used = new boolean[16];
    private int size;

    public LongHashSet() {
    }

    /**
     * Creates a set with room for the given number of values before it grows.
     */
    public LongHashSet(int expectedSize) {
        int capacity = 16;
        // Doubles until the table is at least twice the expected size, e.g. 20 values give 16, 32,
        // then 64.
        while (capacity < expectedSize * 2)
            capacity *= 2;
        keys = new long[capacity];
        used = new boolean[capacity];
    }

    public LongHashSet(Collection<? extends Long> values) {
        this(values.size());
        addAll(values);
    }

    @Override
    public boolean add(Long value) {
        return add(value.longValue());
    }

    @Override
    public boolean contains(long value) {
        return indexOf(value) >= 0;
    }

    @Override
    public boolean contains(Object value) {
        return value instanceof Long && contains(((Long) value).longValue());
    }

    /**
     * Removes the value; the values that follow it in its probe run move up to keep them findable.
     */
    @Override
    public boolean remove(Object value) {
        int i = value instanceof Long ? indexOf((Long) value) : -1;
        if (i < 0)
            return false;
        used[i] = false;
        size--;
        int mask = keys.length - 1;
        // Re-adds each value after the freed slot up to a free one, so a value that probed past it
        // lands where indexOf finds it again; decrementing size first keeps add from growing the
        // table and changing the mask mid-run.
        for (int j = (i + 1) & mask; used[j]; j = (j + 1) & mask) {
            used[j] = false;
            size--;
            add(keys[j]);
        }
        return true;
    }

    @Override
    public void clear() {
        // Old keys stay in the array; with used cleared they are ignored.
        Arrays.fill(used, false);
        size = 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Iterator<Long> iterator() {
        return new Iterator<Long>() {
            private int next = advance(0);

            private int advance(int from) {
                while (from < keys.length && !used[from])
                    from++;
                return from;
            }

            @Override
            public boolean hasNext() {
                return next < keys.length;
            }

            @Override
            public Long next() {
                if (next >= keys.length)
                    throw new NoSuchElementException();
                long value = keys[next];
                next = advance(next + 1);
                return value;
            }
        };
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean modified = false;
        // Works on a snapshot because remove moves later values and the iterator offers no remove.
        for (long value : toLongArray())
            if (c.contains(value) && remove(Long.valueOf(value)))
                modified = true;
        return modified;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean modified = false;
        for (long value : toLongArray())
            if (!c.contains(value) && remove(Long.valueOf(value)))
                modified = true;
        return modified;
    }

    private int indexOf(long value) {
        int mask = keys.length - 1;
        for (int i = hash(value) & mask; used[i]; i = (i + 1) & mask)
            if (keys[i] == value)
                return i;
        return -1;
    }

    @Override
    public boolean add(long value) {
        // Checked before probing, so it can grow even when the value is already present; e.g. at
        // length 16 the ninth value makes 18 > 16 and the table goes to 32.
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
        // Reset because each add below counts its value again.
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
