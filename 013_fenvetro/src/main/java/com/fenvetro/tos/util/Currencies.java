/*
 * Builds, once at class load, a 128-slot table of the three-letter keys in the
 * currencies.properties resource next to this class, and answers whether three chars form one of
 * those keys. Property values are ignored.
 */
package com.fenvetro.tos.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Set of all currency symbols.
 */
class Currencies {
    private static final int HASH_SIZE = 128;
    private static final String[] HASH_TABLE = new String[HASH_SIZE];

    static {
        Properties props = new Properties();
        try {
            InputStream in = Currencies.class.getResourceAsStream("currencies.properties");
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }

        for (Map.Entry entry : props.entrySet()) {
            String symbol = (String) entry.getKey();
            if (symbol.length() != 3)
                throw new ExceptionInInitializerError("Currency should be 3 letters");
            int hash = hash(symbol.charAt(0), symbol.charAt(1), symbol.charAt(2));
            // A collision aborts class init, so each slot holds at most one currency and
            // isCurrency needs one probe plus an exact comparison.
            if (HASH_TABLE[hash] != null)
                throw new ExceptionInInitializerError("Hash collision -- adjust hash");
            HASH_TABLE[hash] = symbol.intern();
        }
    }

    private static int hash(char c0, char c1, char c2) {
        // For U, S, D: 85 + 17*83 + 37*68 = 4012, and 4012 & 127 = 44; the mask works because
        // HASH_SIZE is a power of two.
        int hash = c0 + 17 * c1 + 37 * c2;
        return hash & (HASH_SIZE - 1);
    }

    static boolean isCurrency(char c0, char c1, char c2) {
        String symbol = HASH_TABLE[hash(c0, c1, c2)];
        if (symbol == null)
            return false;
        return symbol.charAt(0) == c0 && symbol.charAt(1) == c1 && symbol.charAt(2) == c2;
    }

    private Currencies() {}
}
