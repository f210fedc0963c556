/*
 * Callback that receives an update value for a key.
 */
package com.fenvetro.tos.backend.scriptcalculator.utils;

public interface Listener<Key, Value> {
    void onUpdate(Key key, Value update);
}
