package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.ng.RecordCursor;

/**
 * The base of the int fields: an index and a name, the plain decimal text form, and the value of
 * the field read and written as text through a cursor.
 */
public abstract class AbstractDataIntField implements DataIntField {
    private final int index;
    private final String name;

    protected AbstractDataIntField(int index, String name) {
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

    /**
     * Returns the field whose conversions apply to the values of this field: the field itself.
     */
    public DataIntField getDataIntField() {
        return this;
    }

    @Override
    public String toString(int value) {
        return Integer.toString(value);
    }

    @Override
    public int parseString(String value) {
        return Integer.parseInt(value.trim());
    }

    @Override
    public double toDouble(int value) {
        return value;
    }

    @Override
    public int toInt(double value) {
        return (int) value;
    }

    /**
     * Returns the text form of this field's value in the cursor's record.
     */
    public String getString(RecordCursor cursor) {
        return toString(cursor.getInt(index));
    }

    /**
     * Sets this field's value in the cursor's record from its text form.
     */
    public void setString(RecordCursor cursor, String value) {
        cursor.setInt(index, parseString(value));
    }

    @Override
    public String toString() {
        return name;
    }
}
