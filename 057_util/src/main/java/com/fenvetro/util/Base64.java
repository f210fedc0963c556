package com.fenvetro.util;

/**
 * Encodes bytes as Base64 text and decodes them back, in one of two alphabets.
 */
public final class Base64 {
    /**
     * The standard alphabet, with padding.
     */
    public static final Base64 DEFAULT = new Base64(java.util.Base64.getEncoder(), java.util.Base64.getDecoder());
    /**
     * The URL and file name safe alphabet ('-' and '_' in place of '+' and '/'), with padding.
     */
    public static final Base64 URLSAFE = new Base64(java.util.Base64.getUrlEncoder(), java.util.Base64.getUrlDecoder());

    private final java.util.Base64.Encoder encoder;
    private final java.util.Base64.Decoder decoder;

    private Base64(java.util.Base64.Encoder encoder, java.util.Base64.Decoder decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public String encode(byte[] bytes) {
        return encoder.encodeToString(bytes);
    }

    /**
     * @throws IllegalArgumentException when the text is not Base64 of this alphabet
     */
    public byte[] decode(String text) {
        return decoder.decode(text);
    }
}
