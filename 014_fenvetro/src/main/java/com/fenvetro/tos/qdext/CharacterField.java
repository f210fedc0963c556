/*
 * Stores a single char as its int code and renders it back as a one-character string; numeric
 * conversion yields NaN or 0.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.CompactCharField;

final class CharacterField extends CompactCharField {

    public CharacterField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(int value) {
        return String.valueOf((char) value);
    }

    @Override
    public double toDouble(int value) {
        return Double.NaN;
    }

    @Override
    public int toInt(double value) {
        return 0;
    }
}
