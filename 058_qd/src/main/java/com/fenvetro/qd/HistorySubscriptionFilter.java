package com.fenvetro.qd;

/**
 * Limits how much history a subscription to a record with time may take.
 */
public interface HistorySubscriptionFilter {
    /**
     * Returns the earliest time, in time-sequence form, of the records of the symbol kept.
     */
    long getMinHistoryTime(DataRecord record, int cipher, String symbol);

    /**
     * Returns the largest number of records of the symbol kept.
     */
    int getMaxRecordCount(DataRecord record, int cipher, String symbol);
}
