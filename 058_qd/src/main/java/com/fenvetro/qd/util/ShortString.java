package com.fenvetro.qd.util;

/**
 * Packs strings of up to 8 ASCII characters into a long, one byte a character, the last character
 * in the lowest byte; strings of up to 4 characters fit an int. 0 stands for null and the empty
 * string.
 */
public class ShortString {
    private ShortString() {
    }

    /**
     * @throws IllegalArgumentException when the string is longer than 8 characters or holds a
     * character that is not ASCII or is 0
     */
    public static long encode(String s) {
        if (s == null)
            return 0;
        if (s.length() > 8)
            throw new IllegalArgumentException("String is too long: " + s);
        long code = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 0 || c > 127)
                throw new IllegalArgumentException("Not an ASCII character in " + s);
            code = code << 8 | c;
        }
        return code;
    }

    /**
     * Returns the string that the code packs, or null for 0.
     */
    public static String decode(long code) {
        if (code == 0)
            return null;
        StringBuilder sb = new StringBuilder(8);
        for (int shift = 56; shift >= 0; shift -= 8) {
            char c = (char) (code >>> shift & 0xff);
            if (c != 0 || sb.length() > 0)
                sb.append(c);
        }
        return sb.toString();
    }
}
