package com.fenvetro.tos.data.forex.reports;

import com.fenvetro.tos.data.forex.FxAccountFilter;

import java.io.Serializable;

/**
 * Immutable retrieval criteria. Serializing it also requires accountFilter to be serializable.
 */
public class ForexAccountExtractFilter implements Serializable {
    private static final long serialVersionUID = 1709990637326725776L;

    private final FxAccountFilter accountFilter;
    private final boolean returnTransfers;

    /**
     * Creates an instance of the filter for retrieving Forex accounts.
     *
     * @param accountFilter a filter for account books
     * @param returnTransfers if "true", the transfers will be returned
     */
    public ForexAccountExtractFilter(FxAccountFilter accountFilter, boolean returnTransfers) {
        this.accountFilter = accountFilter;
        this.returnTransfers = returnTransfers;
    }

    /**
     * Returns a filter for account books.
     */
    public FxAccountFilter getAccountFilter() {
        return accountFilter;
    }

    /**
     * Returns true if transfers will be returned.
     */
    public boolean isReturnTransfers() {
        return returnTransfers;
    }

    @Override
    public String toString() {
        return "ForexAccountExtractFilter{" +
                "accountFilter=" + accountFilter +
                ", returnTransfers=" + returnTransfers +
                '}';
    }
}
