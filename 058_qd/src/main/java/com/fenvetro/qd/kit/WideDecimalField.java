package com.fenvetro.qd.kit;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.util.WideDecimal;

/**
 * A field that holds a decimal number in {@link WideDecimal} form: a long kept in this field's int
 * slot (high half) and the slot after it (low half). A single int taken alone is the low half of a
 * small value, sign extended.
 */
public class WideDecimalField extends AbstractDataIntField {
    public WideDecimalField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(int value) {
        return Double.toString(toDouble(value));
    }

    @Override
    public int parseString(String value) {
        return toInt(Double.parseDouble(value.trim()));
    }

    @Override
    public double toDouble(int value) {
        return WideDecimal.toDouble(value);
    }

    @Override
    public int toInt(double value) {
        return (int) WideDecimal.composeWide(value);
    }

    @Override
    public String getString(RecordCursor cursor) {
        return Double.toString(WideDecimal.toDouble(cursor.getLong(getIndex())));
    }

    @Override
    public void setString(RecordCursor cursor, String value) {
        cursor.setLong(getIndex(), WideDecimal.composeWide(Double.parseDouble(value.trim())));
    }
}
