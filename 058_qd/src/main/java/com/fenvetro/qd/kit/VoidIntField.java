package com.fenvetro.qd.kit;

/**
 * A field whose int slot has no number of its own: it carries the second half of a long value of
 * the field before it, or stands in for a value that is not used. Its value is no number, so it has
 * no double form.
 */
public class VoidIntField extends AbstractDataIntField {
    public VoidIntField(int index, String name) {
        super(index, name);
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
