package com.fenvetro.qd;

/**
 * Reads records one at a time: {@link #nextRecord()}, then each int field with
 * {@link #nextIntField()} and each object field with {@link #nextObjField()}.
 */
public interface DataIterator {
    /**
     * Moves to the next record and returns it, or null at the end.
     */
    DataRecord nextRecord();

    /**
     * Returns the cipher of the current record's symbol.
     */
    int getCipher();

    /**
     * Returns the symbol text of the current record, or null when it travels as a cipher.
     */
    String getSymbol();

    int nextIntField();

    Object nextObjField();
}
