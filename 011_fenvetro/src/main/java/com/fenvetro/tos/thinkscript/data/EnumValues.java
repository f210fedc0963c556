/*
 * Wraps a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so get, containsKey and put treat keys
 * differing only in case as the same key, and keySet iterates alphabetically regardless of case
 * rather than in insertion order.
 */
package com.fenvetro.tos.thinkscript.data;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class EnumValues {
    // case-insensitive map of enum values
    private final Map<String, Integer> data = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

    public Integer get(String inputValue) {
        return data.get(inputValue);
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    /**
     * Putting "abc" after "ABC" replaces the value but keeps the first spelling, "ABC", as the
     * key.
     */
    public void put(String key, int value) {
        data.put(key, value);
    }

    public Collection<? extends String> keySet() {
        return data.keySet();
    }
}
