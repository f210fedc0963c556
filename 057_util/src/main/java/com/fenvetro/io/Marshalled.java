package com.fenvetro.io;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * An object carried in its Java serialized form. The object is rebuilt from the bytes when it is
 * unwrapped.
 *
 * @param <T> the type of the carried object
 */
public final class Marshalled<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] bytes;

    private Marshalled(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Wraps bytes that hold an object in Java serialized form.
     */
    public static Marshalled<Object> forBytes(byte[] bytes) {
        return new Marshalled<>(bytes);
    }

    /**
     * Returns the Java serialized form of the object.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Wraps the object in its Java serialized form.
     *
     * @throws UncheckedIOException when the object cannot be serialized
     */
    public static <T> Marshalled<T> forObject(T object) {
        try {
            return new Marshalled<>(IOUtil.objectToBytes(object));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the object that a {@code Marshalled} carries, or the value itself when it is not a
     * {@code Marshalled}.
     */
    public static Object unwrap(Object value) {
        if (!(value instanceof Marshalled))
            return value;
        try {
            return IOUtil.bytesToObject(((Marshalled<?>) value).bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
