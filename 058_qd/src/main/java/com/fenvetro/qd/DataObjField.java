package com.fenvetro.qd;

/**
 * A field of a record that holds an object value, with the value's text form.
 */
public interface DataObjField extends DataField {
    /**
     * Returns the text form of a value of this field.
     */
    String toString(Object value);

    /**
     * Returns the value that the text form stands for.
     */
    Object parseString(String value);
}
