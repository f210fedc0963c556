package com.fenvetro.util.tree;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A sorted map of int keys, with methods that take the keys as ints. Not synchronized.
 *
 * @param <V> the value type
 */
public class IntTreeMap<V> extends TreeMap<Integer, V> {
    private static final long serialVersionUID = 0;

    public V getByInt(int key) {
        return get(key);
    }

    public V putInt(int key, V value) {
        return put(key, value);
    }

    public V removeByInt(int key) {
        return remove(key);
    }

    /**
     * Returns a view of the entries with keys from the key on; changes go through to this map.
     */
    public SortedMap<Integer, V> tailMapByInt(int fromKey) {
        return tailMap(fromKey);
    }

    /**
     * Returns a view of the entries in key order; it changes with this map, and removing through
     * it removes from this map.
     */
    public Set<IntEntry<V>> intEntrySet() {
        return new AbstractSet<IntEntry<V>>() {
            @Override
            public Iterator<IntEntry<V>> iterator() {
                Iterator<Map.Entry<Integer, V>> entries = entrySet().iterator();
                return new Iterator<IntEntry<V>>() {
                    @Override
                    public boolean hasNext() {
                        return entries.hasNext();
                    }

                    @Override
                    public IntEntry<V> next() {
                        return new Entry<>(entries.next());
                    }

                    @Override
                    public void remove() {
                        entries.remove();
                    }
                };
            }

            @Override
            public int size() {
                return IntTreeMap.this.size();
            }
        };
    }

    private static final class Entry<V> implements IntEntry<V> {
        private final Map.Entry<Integer, V> entry;

        Entry(Map.Entry<Integer, V> entry) {
            this.entry = entry;
        }

        @Override
        public Integer getKey() {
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
            return o instanceof Map.Entry && entry.equals(o);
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
