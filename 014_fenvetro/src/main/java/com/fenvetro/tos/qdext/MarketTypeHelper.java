/*
 * Converts MMID values between their packed int form and text through ShortString, and returns an
 * empty string when decode gives null.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.util.ShortString;

/**
 * Represents helper methods for different market data types.
 */
public class MarketTypeHelper {
    private MarketTypeHelper() {}

    public static String toMMIDString(int value) {
        String s = ShortString.decode(value);
        return s == null ? "" : s;
    }

    public static int parseMMIDString(String value) {
        return (int) ShortString.encode(value);
    }
}
