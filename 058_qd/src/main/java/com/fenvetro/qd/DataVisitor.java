package com.fenvetro.qd;

/**
 * Takes records one at a time: each record, then its int fields, then its object fields.
 */
public interface DataVisitor {
    /**
     * Returns whether the visitor takes more records now.
     */
    boolean hasCapacity();

    void visitRecord(DataRecord record, int cipher, String symbol);

    void visitIntField(DataIntField field, int value);

    void visitObjField(DataObjField field, Object value);
}
