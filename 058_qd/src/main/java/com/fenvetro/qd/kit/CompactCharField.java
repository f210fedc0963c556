package com.fenvetro.qd.kit;

/**
 * A field that holds one character as an int; 0 means no character and is written as "".
 */
public class CompactCharField extends AbstractDataIntField {
    public CompactCharField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(int value) {
        return value == 0 ? "" : String.valueOf((char) value);
    }

    @Override
    public int parseString(String value) {
        return value == null || value.isEmpty() ? 0 : value.charAt(0);
    }
}
