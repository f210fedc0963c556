/*
 * Destination that accepts and releases key-value pairs on BucketManager's behalf.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils;

public interface Bucket<K, V> {
    void add(K key, V value);

    void remove(K key, V value);
}
