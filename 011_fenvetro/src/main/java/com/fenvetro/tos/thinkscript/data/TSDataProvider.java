/*
 * Contract for registering and removing a value under a key.
 */
package com.fenvetro.tos.thinkscript.data;

public interface TSDataProvider<K, V> {
    void subscribe(K key, V value);

    void unsubscribe(K key, V value);
}
