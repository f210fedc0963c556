/*
 * Presents a HashMap keyed by Long as a LongMap, changing only how entries are seen: entrySet
 * wraps the inherited entry set so each entry it hands out is a LongEntry, whose getLongKey gives
 * the key unboxed. Every read, write and removal goes through to the inherited table, so the view
 * and the map always agree.
 */
package com.fenvetro.util;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A {@link LongMap} kept in a hash table.
 *
 * @param <V> the value type
 */
public class LongHashMap<V> extends HashMap<Long, V> implements LongMap<V> {
    private static final long serialVersionUID = 0;

    public LongHashMap() {
    }

    public LongHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Creates a map with the entries of the given map.
     */
    public LongHashMap(Map<Long, ? extends V> map) {
        super(map);
    }

    /**
     * The entries as {@link LongMap.Entry LongMap.Entry} views, backed by the map like those of
     * {@link HashMap#entrySet()}.
     */
    @Override
    public Set<Map.Entry<Long, V>> entrySet() {
        // Taken once per call; the returned set delegates every operation to it, so it stays
        // backed by this map.
        Set<Map.Entry<Long, V>> entries = super.entrySet();
        return new AbstractSet<Map.Entry<Long, V>>() {
            @Override
            public Iterator<Map.Entry<Long, V>> iterator() {
                Iterator<Map.Entry<Long, V>> it = entries.iterator();
                return new Iterator<Map.Entry<Long, V>>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Map.Entry<Long, V> next() {
                        // A new wrapper on each call, so two passes give different objects; they
                        // still compare equal through the wrapped entries.
                        return new LongEntry<>(it.next());
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return entries.size();
            }

            @Override
            public boolean contains(Object o) {
                // Entries are matched by key and value as Map.Entry, so a LongEntry or any other
                // entry with the same pair is found.
                return entries.contains(o);
            }

            @Override
            public boolean remove(Object o) {
                return entries.remove(o);
            }

            @Override
            public void clear() {
                entries.clear();
            }
        };
    }

    /**
     * An entry of the hash table seen as a {@link LongMap.Entry LongMap.Entry}.
     */
    private static final class LongEntry<V> implements LongMap.Entry<V> {
        private final Map.Entry<Long, V> entry;

        LongEntry(Map.Entry<Long, V> entry) {
            this.entry = entry;
        }

        @Override
        public Long getKey() {
            return entry.getKey();
        }

        @Override
        public V getValue() {
            return entry.getValue();
        }

        @Override
        public V setValue(V value) {
            return entry.setValue(value);
        }

        @Override
        public boolean equals(Object o) {
            // Delegating equals and hashCode keeps a wrapper equal to, and hashed like, the plain
            // entry it wraps or any entry with the same key and value.
            return entry.equals(o);
        }

        @Override
        public int hashCode() {
            return entry.hashCode();
        }

        @Override
        public String toString() {
            return entry.toString();
        }
    }
}
