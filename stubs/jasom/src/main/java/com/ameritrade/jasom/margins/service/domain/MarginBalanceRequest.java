// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.calculator.MarginProcessor;

/**
 * Margins an account as it is, with its open orders.
 */
public class MarginBalanceRequest extends MarginRequest {
    /**
     * How points of no return are found; null skips them.
     */
    public enum PNRType {
        UNCORRELATED
    }

    private final Account account;
    private final boolean includeOpenOrders;
    private PNRType pnrType;

    /**
     * @param includeOpenOrders reserve buying power for the account's open orders.
     */
    public MarginBalanceRequest(Account account, boolean includeOpenOrders, Pricing pricing) {
        super(pricing);
        this.account = account;
        this.includeOpenOrders = includeOpenOrders;
    }

    public void setPNRType(PNRType pnrType) {
        this.pnrType = pnrType;
    }

    public MarginResult process() {
        preparePrices(account);
        Account target = account;
        if (!includeOpenOrders) {
            target = account.clone();
            target.getOpenOrders().clear();
            if (account.getAccountBalance() != null)
                target.setAccountBalance(account.getAccountBalance().copyInputsFor(target));
        }
        if (target.getAccountBalance() == null)
            target.setAccountBalance(new AccountBalance(target));
        MarginResult result = new MarginProcessor(getTime()).balance(target, pnrType != null);
        MarginProcessor.applyErrorLevel(result, getErrorLevel());
        return result;
    }
}
