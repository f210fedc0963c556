package com.fenvetro.util;

import com.fenvetro.io.IOUtil;

import java.io.DataInput;
import java.io.IOException;
import java.io.InvalidObjectException;

/**
 * Checks lengths read from a stream before they size an array or a collection, so that a broken
 * or hostile stream cannot make the reader allocate without bound.
 */
public class DeserializationSecurityChecker {
    /**
     * The largest length accepted; the system property
     * {@code com.fenvetro.util.DeserializationSecurityChecker.maxLength} overrides it.
     */
    private static final int MAX_LENGTH = Integer.getInteger(
        "com.fenvetro.util.DeserializationSecurityChecker.maxLength", 16 * 1024 * 1024);

    private DeserializationSecurityChecker() {
    }

    /**
     * Reads a length as a compact int and returns it when it lies between 0 and the maximum.
     *
     * @param type what the length is for, named in the error
     * @throws InvalidObjectException when the length is negative or too large
     */
    public static int checkLength(Class<?> type, DataInput in) throws IOException {
        int length = IOUtil.readCompactInt(in);
        if (length < 0 || length > MAX_LENGTH)
            throw new InvalidObjectException("Illegal length " + length + " for " + type.getName());
        return length;
    }
}
