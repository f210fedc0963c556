/*
 * Shared string pool, seeded with "0" to "99", that property factories fill through getStrings
 * with their keys, defaults and options; getCanonicalString returns the pooled match or else the
 * input itself.
 */
package com.fenvetro.tos.props;

import com.fenvetro.util.IndexedSet;

public class CanonicalStrings {
    private static final IndexedSet<String,String> strings = new IndexedSet();

    static {
        for (int i = 0; i < 100; i++)
            strings.add(Integer.toString(i));
    }

    public static String getCanonicalString(String value) {
        if (value == null)
            return null;
        if (value.isEmpty())
            return "";
        String canonical = strings.getByValue(value);
        return canonical != null ? canonical : value;
    }

    /**
     * Returns the static set itself, so strings a caller adds here are seen by every later
     * getCanonicalString call.
     */
    public static IndexedSet<String, String> getStrings() {
        return strings;
    }

}
