/*
 * A HashMap that checks keys and values against constraints before storing them. Lookups and
 * removals are checked too. A rejected key or value throws IllegalStateException and the map is
 * left unchanged.
 */
package com.fenvetro.tos.thinkscript.script.util;

import java.util.HashMap;

public class HashMapWithValidation<K, V> extends HashMap<K, V> {
    private final ElementConstraint<K> keyConstraint;
    private final ElementConstraint<V> valueConstraint;

    /**
     * Only keys are restricted here; any value, null included, is accepted.
     */
    public HashMapWithValidation(ElementConstraint<K> keyConstraint) {
        this(keyConstraint, HashSetWithValidation.<V>acceptAny());
    }

    public HashMapWithValidation(ElementConstraint<K> keyConstraint, ElementConstraint<V> valueConstraint) {
        this.keyConstraint = keyConstraint;
        this.valueConstraint = valueConstraint;
    }

    @Override
    public V put(K key, V value) {
        // The key is checked first, so a pair where both are bad reports the key.
        HashSetWithValidation.assertElement(keyConstraint, key);
        HashSetWithValidation.assertElement(valueConstraint, value);
        return super.put(key, value);
    }

    @Override
    public V get(Object key) {
        // A key outside the constraint throws instead of returning null, so probing with a
        // forbidden key is a hard error.
        HashSetWithValidation.assertElement(keyConstraint, (K)key);
        return super.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        HashSetWithValidation.assertElement(keyConstraint, (K)key);
        return super.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        HashSetWithValidation.assertElement(valueConstraint, (V)value);
        return super.containsValue(value);
    }

    @Override
    public V remove(Object key) {
        HashSetWithValidation.assertElement(keyConstraint, (K)key);
        return super.remove(key);
    }
}
