package com.fenvetro.util;

/**
 * String helpers.
 */
public class TosStringUtil {
    private TosStringUtil() {
    }

    /**
     * Returns the string cut down to at most {@code maxLength} characters; null stays null.
     */
    public static String limitedString(String s, int maxLength) {
        return s == null || s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    /**
     * Returns whether the string is null or empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
