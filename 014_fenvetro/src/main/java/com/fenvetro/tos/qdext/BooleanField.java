/*
 * Stores a boolean as a compact int in which any nonzero value reads as true; numeric conversion
 * is unsupported.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.kit.CompactIntField;

final class BooleanField extends CompactIntField {
    BooleanField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(int value) {
        return Boolean.toString(value != 0);
    }

    @Override
    public int parseString(String value) {
        // Only a case-insensitive "true" yields 1; any other text, null included, yields 0.
        return Boolean.parseBoolean(value) ? 1 : 0;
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
