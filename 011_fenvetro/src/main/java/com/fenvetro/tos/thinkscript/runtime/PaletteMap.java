/*
 * Maps palette names to colors without regard to case. It stores each entry under the key as it
 * was last put and keeps a side map from the lower-cased key to that key. Lookups lower-case the
 * argument and resolve it through the side map. keySet and entrySet, which are inherited, still
 * expose the stored casing.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Case-insensitive map for palette name to color
 *
 */
public final class PaletteMap extends LinkedHashMap<String, CustomColor> {
    private static final long serialVersionUID = -7912027920160225214L;
    /**
     * Each key stored in the map has exactly one entry here, indexed by its lower-cased form.
     */
    private final Map<String, String> lowerCase2origin = new LinkedHashMap<>();

    @Override
    public boolean containsKey(Object key) {
        return getOriginKey(key) != null;
    }

    @Override
    public CustomColor put(String key, CustomColor value) {
        // A null key throws NullPointerException from toLowerCase.
        if (!lowerCase2origin.containsKey(key.toLowerCase())) {
            lowerCase2origin.put(key.toLowerCase(), key);
            return super.put(key, value);
        }
        // For example, put("Red", a) then put("RED", b) removes "Red" and stores "RED" mapped to b
        // at the end of the iteration order.
        return replaceValue(key, value);
    }

    @Override
    public CustomColor remove(Object key) {
        if (key instanceof String) {
            String oldOriginKey = lowerCase2origin.remove(((String) key).toLowerCase());
            if (oldOriginKey != null)
                super.remove(oldOriginKey);
        }

        return null;
    }

    @Override
    public void putAll(Map<? extends String, ? extends CustomColor> t) {
        // This check avoids iterating over this map's entries while putting into it.
        if (this == t)
            return;
        for (Map.Entry<? extends String, ? extends CustomColor> entry : t.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        super.clear();
        lowerCase2origin.clear();
    }

    @Override
    public CustomColor get(Object key) {
        String originKey = getOriginKey(key);
        return originKey != null ? super.get(originKey) : null;
    }

    private String getOriginKey(Object anyCaseKey) {
        // Keys that are not Strings never match any entry.
        if (anyCaseKey instanceof String) {
            return lowerCase2origin.get(((String) anyCaseKey).toLowerCase());

        }
        return null;
    }

    private CustomColor replaceValue(String newOriginKey, CustomColor newValue) {

        String oldOriginKey = lowerCase2origin.remove(newOriginKey.toLowerCase());
        super.remove(oldOriginKey);

        lowerCase2origin.put(newOriginKey.toLowerCase(), newOriginKey);
        return super.put(newOriginKey, newValue);
    }
}
