/*
 * Holds one original-to-replacement symbol pair and offers static conversion between a map of such
 * pairs and a flat string. encode writes each entry as "key,value" and joins entries with ";" in
 * the map's iteration order. decode splits on ";" and then ",", returns an empty map for null or
 * blank input, and returns null as soon as any item does not split into exactly two parts. The
 * setters store null as UNDEFINED, while the constructor stores its arguments as given.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class to keep information about one symbolMapping record
 */
public class SymbolMapping {
    private static final String VALUES_SEPARATOR = ",";
    private static final String ITEMS_SEPARATOR = ";";
    private static final Pattern VALUES_PATTERN = Pattern.compile(VALUES_SEPARATOR);
    private static final Pattern ITEMS_PATTERN = Pattern.compile(ITEMS_SEPARATOR);
    /**
     * Empty string stored by the setters in place of null.
     */
    public static final String UNDEFINED = ""; // means that symbolMapping entity is partially filled
    private static final Logging log = Logging.getLogging(SymbolMapping.class);
    private String originalSymbol;
    private String replacementSymbol;

    public SymbolMapping(String originalSymbol, String replacementSymbol) {
        this.originalSymbol = originalSymbol;
        this.replacementSymbol = replacementSymbol;
    }

    public SymbolMapping getCopy() {
        // New instance holding the same two strings.
        return new SymbolMapping(getOriginalSymbol(), getReplacementSymbol());
    }

    public String getOriginalSymbol() {
        return originalSymbol;
    }

    public String getReplacementSymbol() {
        return replacementSymbol;
    }

    public void setOriginalSymbol(String originalSymbol) {
        // A null argument is stored as UNDEFINED.
        this.originalSymbol = originalSymbol != null ? originalSymbol : UNDEFINED;
    }

    public void setReplacementSymbol(String replacementSymbol) {
        this.replacementSymbol = replacementSymbol != null ? replacementSymbol : UNDEFINED;
    }

    @Override public boolean equals(Object o) {
        if (! (o instanceof SymbolMapping)) {
            return false;
        }
        SymbolMapping mapping = (SymbolMapping)o;
        // Both symbols must match, and direction matters: A mapped to B differs from B mapped to
        // A.
        return this.originalSymbol.equals(mapping.getOriginalSymbol()) &&
            this.replacementSymbol.equals(mapping.getReplacementSymbol());
    }

    @Override public int hashCode() {
        // Original symbol's hash times 10 plus the replacement's hash, so swapping the two
        // generally changes the result.
        return originalSymbol.hashCode() * 10 + replacementSymbol.hashCode();
    }

    @Override public String toString() {
        return "SymbolMapping["+this.originalSymbol + "-" + this.replacementSymbol + "]";
    }

    /**
     * Encodes map object into string
     *
     * @param symbolMappings map of original symbols to replacement symbols
     * @return encoded string
     */
    public static String encode(Map<String, String> symbolMappings) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> mapping : symbolMappings.entrySet()) {
            // The separator goes before every entry except the first, so there is no trailing ";".
            if (sb.length() > 0)
                sb.append(ITEMS_SEPARATOR);

            // Keys and values are written unescaped; one containing "," or ";" will not decode
            // back to the same pair.
            sb.append(mapping.getKey());
            sb.append(VALUES_SEPARATOR);

            sb.append(mapping.getValue());
        }
        String result = sb.toString();
        log.debug("Map<String,String> encoded: " + result);
        return result;
    }

    /**
     * Decodes string into map object
     *
     * @param encodedString String
     * @return map of original symbols to replacement symbols, or null if an item cannot be decoded
     */
    public static Map<String, String> decode(String encodedString) {
        // Null or blank input gives an empty map; e.g. "A,B;C,D" gives {A=B, C=D}, while "A,B;C"
        // returns null.
        encodedString = encodedString != null ? encodedString.trim() : "";
        Map<String, String> result = new HashMap<>();
        if (! encodedString.isEmpty()) {
            // Pattern.split drops trailing empty strings, so "A,B;" still yields one item, and
            // "A," splits to just ["A"] and fails the length check.
            String[] encodedItems = ITEMS_PATTERN.split(encodedString);
            for (String encodedSymbolMapping : encodedItems) {
                String[] encodedItem = VALUES_PATTERN.split(encodedSymbolMapping);
                if (encodedItem.length != 2) {
                    log.error("Cannot decode encodedSymbolMapping value: " + encodedSymbolMapping);
                    return null;
                }
                // A repeated key keeps the value from its last occurrence.
                result.put(encodedItem[0], encodedItem[1]);
            }
        }
        // Reached only on success; the failure path returns earlier without this log.
        log.info("Decoded Map<String,String> entry items count: " + result.size());
        return result;
    }
}
