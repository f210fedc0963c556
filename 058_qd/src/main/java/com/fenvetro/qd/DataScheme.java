package com.fenvetro.qd;

/**
 * The set of records that data travels in, with the codec of their symbols.
 */
public interface DataScheme {
    SymbolCodec getCodec();

    int getRecordCount();

    /**
     * Returns the record with the given index, from 0 to {@link #getRecordCount()} - 1.
     */
    DataRecord getRecord(int index);

    /**
     * Returns the record with the given name, or null when the scheme has none.
     */
    DataRecord findRecordByName(String name);
}
