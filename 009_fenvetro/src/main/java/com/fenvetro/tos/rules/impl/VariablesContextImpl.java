/*
 * Stores script variables by name in a plain HashMap, and lookups, writes and presence checks all
 * go to that one map. It is marked as not thread-safe, so it is not meant to be shared across
 * threads without outside locking.
 */
package com.fenvetro.tos.rules.impl;

import com.fenvetro.tos.rules.VariablesContext;

import java.util.HashMap;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class VariablesContextImpl implements VariablesContext {

    private final Map<String, Object> variablesMap = new HashMap<>();

    @Override
    public Object getVariable(String name) {
        // Returns null both for a name that was never set and for a name stored with a null value;
        // containsVariable tells the two apart.
        return variablesMap.get(name);
    }

    @Override
    public void setVariable(String name, Object value) {
        // Setting the same name a second time overwrites the earlier value.
        variablesMap.put(name, value);
    }

    public Iterable<String> getVariables() {
        // Returns a live key view of the map, so adding a new name while iterating it throws
        // ConcurrentModificationException.
        return variablesMap.keySet();
    }

    @Override
    public boolean containsVariable(String name) {
        return variablesMap.containsKey(name);
    }

    @Override
    public String toString() {
        return "VariablesContextImpl{" +
              "variablesMap=" + variablesMap +
              '}';
    }
}
