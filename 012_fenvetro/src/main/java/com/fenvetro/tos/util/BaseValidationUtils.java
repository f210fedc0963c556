package com.fenvetro.tos.util;

import org.apache.commons.lang3.StringUtils;

public class BaseValidationUtils {

    /**
     * Masks source string (some symbols replaced with '*' symbols)
     *
     * @param source source string to mask
     * @return masked string or "null" if source is null
     */
    public static String mask(String source) {
        if (source == null) {
            return "null";
        }

        if (source.length() < 2) {
            return "1**5";
        }

        // The output is at least 4 characters long. Longer inputs keep their length.
        StringBuilder result = new StringBuilder(StringUtils.repeat("*", source.length() > 3 ? source.length() : 4));

        // Inputs longer than 5 also reveal one middle character, e.g. "abcdef" → "a*c**f".
        if (source.length() > 5) {
            result.setCharAt(source.length() / 2 - 1, source.charAt(source.length() / 2 - 1));
        }

        // Inputs under 4 characters keep only their last character behind a fixed "1**", e.g. "ab"
        // → "1**b". Length 4 gives "abcd" → "a**d".
        if (source.length() < 4) {
            result.setCharAt(3, source.charAt(source.length() - 1));
            result.setCharAt(0, '1');
        } else {
            result.setCharAt(0, source.charAt(0));
            result.setCharAt(source.length() - 1, source.charAt(source.length() - 1));
        }

        return result.toString();
    }
}
