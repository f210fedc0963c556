/*
 * An object field that keeps text as it is. parseString returns its input, and toString(Object)
 * returns the value's own toString, with null staying null.
 */
package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataObjField;

/**
 * An object field that holds a string, which is its own text form.
 */
public class StringField implements DataObjField {
    private final int index;
    private final String name;

    public StringField(int index, String name) {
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
        return value == null ? null : value.toString();
    }

    @Override
    public Object parseString(String value) {
        return value;
    }

    @Override
    public String toString() {
        // The field prints as its bare name.
        return name;
    }
}
