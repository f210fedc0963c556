/*
 * A TreeMap that checks keys and values against constraints before put. It checks keys before get,
 * containsKey and remove, and values before containsValue. Ordering comes from the given
 * comparator, or from the keys' natural ordering when it is null. A failed check throws
 * IllegalStateException before the tree is searched or changed.
 */
package com.fenvetro.tos.thinkscript.script.util;

import java.util.Comparator;
import java.util.TreeMap;

public class TreeMapWithValidation<K, V> extends TreeMap<K, V> {
    private final ElementConstraint<K> keyConstraint;
    private final ElementConstraint<V> valueConstraint;

    /**
     * Every other constructor delegates here. A null comparator makes TreeMap use the keys'
     * natural ordering, so those keys must then be Comparable.
     */
    public TreeMapWithValidation(Comparator<? super K> c, ElementConstraint<K> keyConstraint, ElementConstraint<V> valueConstraint) {
        super(c);
        this.keyConstraint = keyConstraint;
        this.valueConstraint = valueConstraint;
    }

    /**
     * Any value is accepted; only keys are restricted.
     */
    public TreeMapWithValidation(Comparator<? super K> c, ElementConstraint<K> keyConstraint) {
        this(c, keyConstraint, HashSetWithValidation.<V>acceptAny());
    }

    /**
     * Natural key ordering, and any value allowed.
     */
    public TreeMapWithValidation(ElementConstraint<K> keyConstraint) {
        this(null, keyConstraint, HashSetWithValidation.<V>acceptAny());
    }

    public TreeMapWithValidation(ElementConstraint<K> keyConstraint, ElementConstraint<V> valueConstraint) {
        this((Comparator<? super K>) null, keyConstraint, valueConstraint);
    }

    @Override
    public V put(K key, V value) {
        HashSetWithValidation.assertElement(keyConstraint, key);
        HashSetWithValidation.assertElement(valueConstraint, value);
        return super.put(key, value);
    }

    @Override
    public V get(Object key) {
        // The constraint runs before TreeMap compares keys, so a forbidden key fails with
        // IllegalStateException rather than a comparator error.
        HashSetWithValidation.assertElement(keyConstraint, (K) key);
        return super.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        HashSetWithValidation.assertElement(keyConstraint, (K) key);
        return super.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        HashSetWithValidation.assertElement(valueConstraint, (V) value);
        return super.containsValue(value);
    }

    @Override
    public V remove(Object key) {
        HashSetWithValidation.assertElement(keyConstraint, (K) key);
        return super.remove(key);
    }
}
