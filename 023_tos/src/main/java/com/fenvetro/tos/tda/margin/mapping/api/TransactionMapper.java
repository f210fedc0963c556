package com.fenvetro.tos.tda.margin.mapping.api;

import com.ameritrade.jasom.margins.service.domain.Transaction;

import java.util.List;

/**
 * hasTransactions reports validity, not non-emptiness. With no transactions it returns true while
 * getTransactions returns an empty list.
 */
public interface TransactionMapper {
    /**
     * Indicates whether ML transactions are valid.
     *
     * @return true if there are no transactions or if all transactions are valid; false otherwise
     */
    boolean hasTransactions();

    /**
     * Returns the mapped transactions.
     *
     * The returned list may be empty and it is up to the caller to determine whether this list should be used or not.
     *
     * Returns an empty list rather than null if there are invalid transactions to ensure safety of callers.
     *
     * @return ML transactions
     */
    List<Transaction> getTransactions();
}
