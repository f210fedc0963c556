package com.fenvetro.qd;

/**
 * A field of a record, known by its index among the record's fields of its kind and by its full
 * name, {@code Record.Field}.
 */
public interface DataField {
    /**
     * Returns the index of this field among the int or object fields of its record.
     */
    int getIndex();

    /**
     * Returns the full name of this field.
     */
    String getName();
}
