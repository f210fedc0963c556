// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;

/**
 * Something that changes an account: a trade, an order fill, a cash movement. Processing it sets
 * its effect.
 */
public abstract class Transaction implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum TransactionType {
        Trade, Order, CashReceipt, CashDisbursement, ACHReceipt, ACHDisbursements, WireIn, WireOut,
        ElectronicFunds, Journal, DividendorInterest, ReceiveandDeliver, MarginCall, Memorandum, SMAAdjustment
    }

    private TransactionType transactionType = TransactionType.Trade;
    private Effect effect = new Effect();

    public TransactionType getTransactionType() { return transactionType; }
    public void setTransactionType(TransactionType transactionType) { this.transactionType = transactionType; }
    public Effect getEffect() { return effect; }
    public void setEffect(Effect effect) { this.effect = effect; }

    /**
     * Applies the transaction to the account: its positions and cash.
     */
    public abstract void applyTo(Account account);
}
