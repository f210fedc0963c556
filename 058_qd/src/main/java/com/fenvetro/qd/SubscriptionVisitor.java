package com.fenvetro.qd;

/**
 * Takes the records and symbols of a subscription one at a time.
 */
public interface SubscriptionVisitor {
    /**
     * Returns whether the visitor takes more records now.
     */
    boolean hasCapacity();

    /**
     * Takes one record and symbol of the subscription; the time is the time records with time are
     * wanted from, and 0 for other records.
     */
    void visitRecord(DataRecord record, int cipher, String symbol, long time);
}
