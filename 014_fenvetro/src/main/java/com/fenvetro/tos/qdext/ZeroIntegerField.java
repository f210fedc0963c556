package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.kit.VoidIntField;

/**
 * Field which is able to write only zero value.
 */
final class ZeroIntegerField extends VoidIntField {
    public ZeroIntegerField(int index, String name) {
        super(index, name);
    }

    @Override
    public DataIntField getDataIntField() {
        return this;
    }

    @Override
    public String toString(int value) {
        return String.valueOf(value);
    }

    @Override
    public double toDouble(int value) {
        return value;
    }

    @Override
    public int toInt(double value) {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) value;
    }
}
