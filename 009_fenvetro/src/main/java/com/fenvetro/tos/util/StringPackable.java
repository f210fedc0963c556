package com.fenvetro.tos.util;

/**
 * Interface for an object which state is represented by a String.
 * The string must replace the original instance later on,
 * which must be done by the platform specific implementation.
 * Must have also the corresponding
 * {@code public static final <Object> valueOf(String)} method.
 */
public interface StringPackable {

    /**
     * Packs the object state into a String.
     */
    String packToString();
}
