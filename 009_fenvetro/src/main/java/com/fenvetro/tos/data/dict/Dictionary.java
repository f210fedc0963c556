/*
 * Holds a dictionary's items keyed by the value each item reports, together with the key that
 * identifies the dictionary. Callers read it through unmodifiable views and check membership.
 * verify checks the key, then that the dictionary is not empty, then each item.
 */
package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.data.InvalidStructureException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Representation of a dictionary (list of values).
 */
public class Dictionary<K, V extends DictionaryItem<K>> implements Cloneable, Serializable {
    private static final long serialVersionUID = 4344725947392260497L;

    protected final DictionaryKey key;
    protected final Map<K, V> valueToItems;

    protected Dictionary(DictionaryKey key, Set<V> valueToItems) {
        this.key = key;
        this.valueToItems = new HashMap<>();
        // Each item is stored under its own getValue. If two items report equal values, the one
        // iterated later replaces the earlier, so the map can hold fewer entries than the set.
        for (V value : valueToItems) {
            this.valueToItems.put(value.getValue(), value);
        }
    }

    public DictionaryKey getKey() {
        return key;
    }

    public Collection<V> getDictionaryItems() {
        return Collections.unmodifiableCollection(valueToItems.values());
    }

    public Set<K> getValues() {
        return Collections.unmodifiableSet(valueToItems.keySet());
    }

    public boolean contains(K value) {
        if (value == null)
            return false;
        return valueToItems.containsKey(value);
    }

    public void verify() throws InvalidStructureException {
        key.verify();

        // System dictionaries may be empty; any other dictionary needs at least one item.
        if (!key.isSystem() && valueToItems.isEmpty()) {
            throw new InvalidStructureException("Dictionary has to contain at least one item");
        }

        for (DictionaryItem<K> i : valueToItems.values()) {
            i.verify();
        }
    }

    @Override
    public String toString() {
        return key.toString() + " [" + valueToItems.size() + "]";
    }

    @Override
    public Dictionary<K, V> clone() {
        try {
            @SuppressWarnings("unchecked")
            Dictionary<K, V> clone = (Dictionary<K, V>) super.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

}
