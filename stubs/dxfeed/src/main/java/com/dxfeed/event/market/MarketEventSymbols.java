/*
 * Stands in for the dxFeed API class com.dxfeed.event.market.MarketEventSymbols, which no
 * registry serves: written from the client's calls, with the members the client calls.
 */
package com.dxfeed.event.market;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and changes the parts of a market event symbol. A symbol is a base symbol followed by an
 * optional attribute list in braces, {@code BASE{key=value,key=value}}; keys are kept in their
 * natural order, and the key of the candle period is the empty string, as in {@code IBM{=5m}}.
 */
public class MarketEventSymbols {
    private MarketEventSymbols() {
    }

    /**
     * Returns the symbol without its attributes; null gives null.
     */
    public static String getBaseSymbol(String symbol) {
        return symbol == null ? null : symbol.substring(0, attributesStart(symbol));
    }

    /**
     * Returns the symbol with its base symbol replaced, attributes kept; null gives null.
     */
    public static String changeBaseSymbol(String symbol, String baseSymbol) {
        return symbol == null ? null : baseSymbol + symbol.substring(attributesStart(symbol));
    }

    /**
     * Whether the symbol has an attribute list; null has none.
     */
    public static boolean hasAttributes(String symbol) {
        return symbol != null && attributesStart(symbol) < symbol.length();
    }

    /**
     * Returns the value of the attribute with the given key, or null when the symbol has none.
     */
    public static String getAttributeStringByKey(String symbol, String key) {
        return symbol == null ? null : attributes(symbol).get(key);
    }

    /**
     * Returns the symbol with the attribute set to the value; a null value removes it. A null
     * symbol gives the attribute list alone, such as {@code {=d}}, or null for a null value.
     */
    public static String changeAttributeStringByKey(String symbol, String key, String value) {
        if (symbol == null)
            return value == null ? null : compose("", Map.of(key, value));
        Map<String, String> attributes = attributes(symbol);
        if (value == null)
            attributes.remove(key);
        else
            attributes.put(key, value);
        return compose(getBaseSymbol(symbol), attributes);
    }

    /**
     * Returns the symbol without the attribute with the given key.
     */
    public static String removeAttributeStringByKey(String symbol, String key) {
        return changeAttributeStringByKey(symbol, key, null);
    }

    private static int attributesStart(String symbol) {
        if (!symbol.endsWith("}"))
            return symbol.length();
        int i = symbol.lastIndexOf('{');
        return i < 0 ? symbol.length() : i;
    }

    private static Map<String, String> attributes(String symbol) {
        Map<String, String> attributes = new TreeMap<>();
        int start = attributesStart(symbol);
        if (start == symbol.length())
            return attributes;
        String list = symbol.substring(start + 1, symbol.length() - 1);
        if (list.isEmpty())
            return attributes;
        for (String attribute : list.split(",", -1)) {
            int eq = attribute.indexOf('=');
            if (eq < 0)
                attributes.put(attribute, "");
            else
                attributes.put(attribute.substring(0, eq), attribute.substring(eq + 1));
        }
        return attributes;
    }

    private static String compose(String baseSymbol, Map<String, String> attributes) {
        if (attributes.isEmpty())
            return baseSymbol;
        StringBuilder sb = new StringBuilder(baseSymbol).append('{');
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            if (sb.charAt(sb.length() - 1) != '{')
                sb.append(',');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
