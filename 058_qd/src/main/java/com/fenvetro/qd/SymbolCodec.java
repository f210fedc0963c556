package com.fenvetro.qd;

/**
 * Packs short symbols into an int, the cipher, so that records can carry them without a string.
 * Cipher 0 means that the symbol could not be packed and travels as text.
 */
public interface SymbolCodec {
    /**
     * Returns the cipher of the symbol, or 0 when the codec cannot pack it.
     */
    int encode(String symbol);

    /**
     * Returns the symbol that the cipher packs.
     *
     * @throws IllegalArgumentException when the value is not a cipher of this codec
     */
    String decode(int cipher);

    /**
     * Returns the symbol that a record carries as a cipher and a text: the text itself when the
     * cipher is 0, else the symbol that the cipher packs.
     */
    default String decode(int cipher, String symbol) {
        return cipher == 0 ? symbol : decode(cipher);
    }

    /**
     * Returns the cipher of the wildcard symbol "*", which stands for every symbol in a
     * subscription.
     */
    default int getWildcardCipher() {
        return encode("*");
    }
}
