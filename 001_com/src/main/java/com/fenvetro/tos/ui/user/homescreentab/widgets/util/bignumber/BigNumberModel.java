/*
 * Data source for a big-number display: ordered keys, each with a title, a value and an optional
 * action, plus change notification.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import java.util.List;

public interface BigNumberModel<K, T, V> {

    List<K> getKeys();

    T getTitle(K key);

    V getValue(K key);

    boolean hasAction(K key);

    void executeAction(K key);

    void addListener(Listener<K> listener);

    void removeListener(Listener<K> listener);

    /**
     * keysChanged covers any change to the key list; the other two name the key that changed.
     */
    interface Listener<K> {
        void keysChanged();

        void titleChanged(K key);

        void valueChanged(K key);
    }
}
