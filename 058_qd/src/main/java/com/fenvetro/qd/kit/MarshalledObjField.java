package com.fenvetro.qd.kit;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.DataObjField;

/**
 * An object field whose values may travel in marshalled form ({@link Marshalled}). Its text form
 * is that of the unwrapped value; subclasses give their values a text form of their own.
 */
public class MarshalledObjField implements DataObjField {
    private final int index;
    private final String name;

    public MarshalledObjField(int index, String name) {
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
        Object object = Marshalled.unwrap(value);
        return object == null ? null : object.toString();
    }

    /**
     * Returns the text itself as the value.
     */
    @Override
    public Object parseString(String value) {
        return value;
    }
}
