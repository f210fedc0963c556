/*
 * Converts a map from transition group to date text into one string of "GROUP:value" items joined
 * by commas, and parses that format back into an EnumMap. The two static methods share only the
 * separator constants; the class holds no state and cannot be instantiated.
 */
package com.fenvetro.tos.data.transitiongroup;

import com.fenvetro.tos.enums.TransitionGroup;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A class that encodes transition group dates to the string representation and vice-versa.<br>
 *
 */
public class TransitionGroupDateEncoder {

    private static final String VALUES_SEPARATOR = ":";
    private static final String ITEMS_SEPARATOR = ",";

    private static final Pattern VALUES_PATTERN = Pattern.compile(VALUES_SEPARATOR);
    private static final Pattern ITEMS_PATTERN = Pattern.compile(ITEMS_SEPARATOR);

    private TransitionGroupDateEncoder() {
    }

    public static String encode(Map<TransitionGroup, String> groupDates) {
        StringBuilder sb = new StringBuilder();
        // Items follow the iteration order of the given map, so {T1="a", T3=""} becomes
        // "T1:a,T3:".
        for (Map.Entry<TransitionGroup, String> entry : groupDates.entrySet()) {
            if (sb.length() > 0) {
                sb.append(ITEMS_SEPARATOR);
            }
            sb.append(entry.getKey());
            sb.append(VALUES_SEPARATOR);
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    public static Map<TransitionGroup, String> decode(String encodedString) {
        // A null or blank input gives an empty map rather than an error.
        encodedString = encodedString != null ? encodedString.trim() : "";
        Map<TransitionGroup, String> result = new EnumMap<TransitionGroup, String>(TransitionGroup.class);
        if (!encodedString.isEmpty()) {
            String[] encodedItems = ITEMS_PATTERN.split(encodedString);
            for (String encodedData : encodedItems) {
                String[] encodedItem = VALUES_PATTERN.split(encodedData);
                // Pattern.split drops trailing empty strings, so "T3:" yields one element and is
                // stored with an empty value. A name that TransitionGroup.find does not know gives
                // a null key, which EnumMap rejects with a NullPointerException.
                if (encodedItem.length == 1) {
                    // group without a date
                    result.put(TransitionGroup.find(encodedItem[0]), "");
                } else {
                    result.put(TransitionGroup.find(encodedItem[0]), encodedItem[1]);
                }
            }
        }
        return result;
    }
}
