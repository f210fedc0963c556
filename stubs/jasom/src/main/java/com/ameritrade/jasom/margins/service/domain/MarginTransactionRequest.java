// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.calculator.MarginProcessor;

/**
 * Margins an account and the same account after a transaction.
 */
public class MarginTransactionRequest extends MarginRequest {
    /**
     * How much of the margin work a request does. Both levels margin the account; the reduced
     * level is asked for transactions whose requirements nobody reads.
     */
    public enum MarginProcessingLevel {
        Full, QuantityandCashEffectOnly
    }

    private final Account account;
    private final Transaction transaction;
    private MarginProcessingLevel marginProcessingLevel = MarginProcessingLevel.Full;

    public MarginTransactionRequest(Account account, Transaction transaction, Pricing pricing) {
        super(pricing);
        this.account = account;
        this.transaction = transaction;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public MarginProcessingLevel getMarginProcessingLevel() {
        return marginProcessingLevel;
    }

    public void setMarginProcessingLevel(MarginProcessingLevel marginProcessingLevel) {
        this.marginProcessingLevel = marginProcessingLevel;
    }

    public MarginResult process() {
        preparePrices(account);
        if (account.getAccountBalance() == null)
            account.setAccountBalance(new AccountBalance(account));
        MarginResult result = new MarginProcessor(getTime()).transaction(account, transaction);
        MarginProcessor.applyErrorLevel(result, getErrorLevel());
        return result;
    }
}
