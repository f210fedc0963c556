/*
 * Stores values under a pair of keys by wrapping the pair in a CompositeKey and keeping it in a
 * HashMap, or a ConcurrentHashMap when built thread-safe. Writes insert a fresh key object, but
 * get and remove look up with one mutable key per thread that is refilled on each call, so reads
 * create no new key. Callers see contents only through an unmodifiable view, which reflects later
 * changes.
 */
package com.fenvetro.tos.multicurrency;

import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompositeKeyMap<K1, K2, V> implements Serializable {

    private static final long serialVersionUID = -3422953593029553079L;

    private final boolean threadSafe;
    private final Map<CompositeKey<K1, K2>, V> map;
    /**
     * Read-only view over map, created once in the constructor and returned by getAll and values.
     */
    private final Map<CompositeKey<K1, K2>, V> unmodifiableMap;

    public CompositeKeyMap() {
        this(false);
    }

    public CompositeKeyMap(boolean threadSafe) {
        this.threadSafe = threadSafe;
        if (threadSafe) {
            map = new ConcurrentHashMap<>();
        } else {
            map = new HashMap<>();
        }
        unmodifiableMap = Collections.unmodifiableMap(map);
    }

    public boolean isThreadSafe() {
        return threadSafe;
    }

    public Map<CompositeKey<K1, K2>, V> getAll() {
        return unmodifiableMap;
    }

    public V get(K1 key1, K2 key2) {
        return map.get(getThreadLocalKey(key1, key2));
    }

    public V put(K1 key1, K2 key2, V value) {
        // A new key is needed here because a stored key must never change after insertion; the
        // thread-local key is overwritten on the next lookup.
        V v = map.put(new CompositeKey<>(key1, key2), value);
        return v;
    }

    public V remove(K1 key1, K2 key2) {
        V v = map.remove(getThreadLocalKey(key1, key2));
        return v;
    }

    public int size() {
        return map.size();
    }

    @Override
    public String toString() {
        return "CompositeKeyMap {size=" + map.size() + "}";
    }

    /**
     * Static, so one probe key per thread is shared by every CompositeKeyMap instance; it is only
     * used for the duration of a single get or remove.
     */
    private static final ThreadLocal<CompositeKey> threadLocalKey = new ThreadLocal<CompositeKey>() {
        @Override
        protected CompositeKey initialValue() {
            return new CompositeKey();
        }
    };

    /**
     * Overwrites both fields of this thread's probe key and returns it. The result is valid only
     * until the next call on the same thread, so it must never be stored in the map.
     */
    private CompositeKey getThreadLocalKey(K1 key1, K2 key2) {
        CompositeKey<K1, K2> key = threadLocalKey.get();
        key.setKey1(key1);
        key.setKey2(key2);
        return key;
    }

    public Collection<V> values() {
        return unmodifiableMap.values();
    }

    /**
     * Key pair whose equality and hash depend on both parts, with null allowed in either part.
     */
    public static class CompositeKey<K1, K2> implements Serializable {

        private static final long serialVersionUID = 1011901318262847761L;

        private K1 key1;
        private K2 key2;

        private CompositeKey() {
        }

        private CompositeKey(K1 key1, K2 key2) {
            this.key1 = key1;
            this.key2 = key2;
        }

        public K1 getKey1() {
            return key1;
        }

        private void setKey1(K1 key1) {
            this.key1 = key1;
        }

        public K2 getKey2() {
            return key2;
        }

        private void setKey2(K2 key2) {
            this.key2 = key2;
        }

        @Override
        public String toString() {
            return "Key(" + key1 + ", " + key2 + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CompositeKey)) {
                return false;
            }

            CompositeKey that = (CompositeKey) o;

            // Both parts must match through TosMath.equals; a null part hashes to 0 below.
            if (!TosMath.equals(key1, that.key1)) {
                return false;
            }
            if (!TosMath.equals(key2, that.key2)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = key1 != null ? key1.hashCode() : 0;
            result = 31 * result + (key2 != null ? key2.hashCode() : 0);
            return result;
        }
    }
}
