package com.fenvetro.qd;

/**
 * Decides which records and symbols a subscription may take.
 */
public interface SubscriptionFilter {
    /**
     * Returns whether the record of the symbol, given as a cipher or a text, is accepted.
     */
    boolean acceptRecord(DataRecord record, int cipher, String symbol);
}
