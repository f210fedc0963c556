package com.fenvetro.qd;

/**
 * A kind of record of a {@link DataScheme}: a named set of int and object fields that each symbol
 * has a value of. Records with time are kept as a series by time; their time is held in the first
 * two int fields.
 */
public interface DataRecord {
    /**
     * Returns the index of this record in its scheme.
     */
    int getId();

    String getName();

    /**
     * Returns whether values of this record form a series by time.
     */
    boolean hasTime();

    int getIntFieldCount();

    DataIntField getIntField(int index);

    int getObjFieldCount();

    DataObjField getObjField(int index);

    /**
     * Returns the scheme that holds this record, or null before the scheme has been built.
     */
    DataScheme getScheme();
}
