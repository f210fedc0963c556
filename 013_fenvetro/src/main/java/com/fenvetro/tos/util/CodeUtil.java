package com.fenvetro.tos.util;

/**
 * Checks of codes and names that users type.
 */
public class CodeUtil {
    private CodeUtil() {
    }

    /**
     * Checks that the string is set, holds minLength to maxLength characters and only printable
     * ASCII characters, spaces only if allowed.
     *
     * @return null when the string is valid, else what is wrong, e.g. "must be at most 8
     * characters long"
     */
    public static String isValidString(String s, int minLength, int maxLength, boolean allowSpaces) {
        if (s == null)
            return "must be set";
        if (s.length() < minLength)
            return "must be at least " + minLength + " characters long";
        if (s.length() > maxLength)
            return "must be at most " + maxLength + " characters long";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ' ? !allowSpaces : c < '!' || c > '~')
                return "must not contain " + (c == ' ' ? "spaces" : "character '" + c + "'");
        }
        return null;
    }
}
