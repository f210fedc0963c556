package com.fenvetro.tos.ui.seahorselaf.lafaware;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that passes a change of the look and feel on to its values: held in a field of a
 * component, it lets the values not shown in the component tree follow the new look and feel.
 */
public class LAFAwareMap<K, V> extends AbstractMap<K, V> implements LAFAware {

    private final Map<K, V> delegate;

    /**
     * @param delegate the map that holds the entries
     */
    public LAFAwareMap(Map<K, V> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        for (V value : delegate.values()) {
            LAFAwareUtil.updateIfNeeded(value, laf);
            if (value instanceof java.awt.Component)
                LAFAwareUtil.updateUIWhenNotInTree((java.awt.Component) value);
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return delegate.entrySet();
    }

    @Override
    public V get(Object key) {
        return delegate.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        return delegate.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return delegate.remove(key);
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
