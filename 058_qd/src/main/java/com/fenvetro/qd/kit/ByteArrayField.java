/*
 * Converts a byte array value to and from Base64 text, passing null through in both directions.
 * The field's name is its text form.
 */
package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataObjField;

import java.util.Base64;

/**
 * An object field that holds a byte array, written in Base64.
 */
public class ByteArrayField implements DataObjField {
    private final int index;
    private final String name;

    public ByteArrayField(int index, String name) {
        this.index = index;
        this.name = name;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString(Object value) {
        // Any value that is not a byte[] fails the cast with ClassCastException.
        return value == null ? null : Base64.getEncoder().encodeToString((byte[]) value);
    }

    @Override
    public Object parseString(String value) {
        // Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
        return value == null ? null : Base64.getDecoder().decode(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
