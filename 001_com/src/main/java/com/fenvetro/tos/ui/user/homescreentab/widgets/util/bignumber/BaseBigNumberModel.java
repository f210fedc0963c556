/*
 * Supplies listener management and a no-op action for big-number models; subclasses provide keys,
 * titles and values and call the fire methods when their data changes.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseBigNumberModel<K, T, V> implements BigNumberModel<K, T, V> {
    /**
     * Copy-on-write lets listeners add or remove themselves during a fire without error; such
     * changes apply from the next fire. Adding a listener twice makes it hear every event twice.
     */
    private final List<Listener<K>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean hasAction(K key) {
        return false;
    }

    @Override
    public void executeAction(K key) {
        // by default does nothing
    }

    @Override
    public void addListener(Listener<K> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener<K> listener) {
        listeners.remove(listener);
    }

    public void fireKeysChanged() {
        listeners.forEach(Listener::keysChanged);
    }

    public void fireTitleChanged(K key) {
        listeners.forEach(listener -> listener.titleChanged(key));
    }

    public void fireValueChanged(K key) {
        listeners.forEach(listener -> listener.valueChanged(key));
    }
}
