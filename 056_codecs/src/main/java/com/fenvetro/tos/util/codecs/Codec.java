package com.fenvetro.tos.util.codecs;

/**
 * Represents interface to encode/decode some object
 *
 * @param <FROM> - type of object to encode
 * @param <TO>   - type of encoded object
 */
public interface Codec<FROM, TO> {

    /**
     * Encodes some object to another representation
     *
     * @param value - object to encode
     * @return encoded object
     */
    TO encode(FROM value);

    /**
     * Decodes string to original type
     *
     * @param encodeValue - String representation to decode from
     * @return decoded object
     */
    FROM decode(TO encodeValue);
}
