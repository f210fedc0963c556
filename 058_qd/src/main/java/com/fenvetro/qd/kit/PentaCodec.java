package com.fenvetro.qd.kit;

import com.fenvetro.qd.SymbolCodec;

/**
 * Packs symbols of up to six characters into five-bit codes. The letters A to Z and the
 * characters {@code . / $ * _} can be packed; the first character goes into the highest bits,
 * unused places stay 0, and bit 30 marks a cipher, so every cipher is positive. Any other symbol,
 * the empty one and null get cipher 0.
 */
public class PentaCodec implements SymbolCodec {
    private static final int MAX_LENGTH = 6;
    private static final int BITS = 5;
    private static final int MARKER = 1 << 30;
    private static final String SPECIALS = "./$*_";

    @Override
    public int encode(String symbol) {
        if (symbol == null || symbol.isEmpty() || symbol.length() > MAX_LENGTH)
            return 0;
        int cipher = 0;
        for (int i = 0; i < MAX_LENGTH; i++) {
            int code = 0;
            if (i < symbol.length()) {
                code = codeOf(symbol.charAt(i));
                if (code == 0)
                    return 0;
            }
            cipher = cipher << BITS | code;
        }
        return cipher | MARKER;
    }

    @Override
    public String decode(int cipher) {
        if ((cipher & ~(MARKER - 1)) != MARKER)
            throw new IllegalArgumentException("Not a penta cipher: " + cipher);
        StringBuilder sb = new StringBuilder(MAX_LENGTH);
        boolean ended = false;
        for (int i = MAX_LENGTH - 1; i >= 0; i--) {
            int code = cipher >>> (i * BITS) & ((1 << BITS) - 1);
            if (code == 0) {
                ended = true;
            } else {
                if (ended)
                    throw new IllegalArgumentException("Not a penta cipher: " + cipher);
                sb.append(charOf(code));
            }
        }
        if (sb.length() == 0)
            throw new IllegalArgumentException("Not a penta cipher: " + cipher);
        return sb.toString();
    }

    private static int codeOf(char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A' + 1;
        int i = SPECIALS.indexOf(c);
        return i < 0 ? 0 : 27 + i;
    }

    private static char charOf(int code) {
        return code <= 26 ? (char) ('A' + code - 1) : SPECIALS.charAt(code - 27);
    }
}
