/*
 * Holds one row of the allocation table: an account, the orders being allocated to it, the
 * quantity chosen for it, and the buying power figures from validation. The table columns read and
 * write these fields through the getters and setters. setOrderValidation fills the four BP figures
 * and net liquidity in one step. The currency follows the account and is reported through
 * MulticurrencyEntity, defaulting to USD when there is no account.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;

import java.util.Collections;
import java.util.List;

public class OrderAllocationEntity implements MulticurrencyEntity {
    /**
     * This is the only reference field that can change after construction. Replacing it through
     * setAccountSummary also recomputes the currency.
     */
    private AccountSummary account_summary;
    private final List<OrderData> orders;
    private double quantity;
    private double original_quantity;
    private double bp_effect;
    private double option_bp;
    private double stock_bp;
    private double dtbp;
    private double netLiquidity;
    private Currency currency;

    public OrderAllocationEntity(AccountSummary account_summary, List<OrderData> orders) {
        this.account_summary = account_summary;
        // The orders are kept as a read-only view of the caller's list. Callers of getOrders
        // cannot modify it, but later changes made through the original list still show through. A
        // null list throws NullPointerException here.
        this.orders = Collections.unmodifiableList(orders);
        updateCurrency();
    }

    public AccountSummary getAccountSummary() {
        return account_summary;
    }

    public List<OrderData> getOrders() {
        return orders;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    /**
     * A null account gives USD. This has to run after every change of account, or getCurrency
     * would report the old account's currency.
     */
    private void updateCurrency() {
        currency = account_summary != null ? account_summary.getCurrency() : Currency.USD;
    }

    public void setAccountSummary(AccountSummary account_summary) {
        this.account_summary = account_summary;
        updateCurrency();
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getOriginalQuantity() {
        return original_quantity;
    }

    public void setOriginalQuantity(double original_quantity) {
        this.original_quantity = original_quantity;
    }

    public double getBPEffect() {
        return bp_effect;
    }

    public void setBPEffect(double bp_effect) {
        this.bp_effect = bp_effect;
    }

    public double getResultingOptionBP() {
        return option_bp;
    }

    public void setResultingOptionBP(double option_bp) {
        this.option_bp = option_bp;
    }

    public double getResultingStockBP() {
        return stock_bp;
    }

    public void setResultingStockBP(double stock_bp) {
        this.stock_bp = stock_bp;
    }

    public double getResultingDTBP() {
        return dtbp;
    }

    public void setResultingDTBP(double dtbp) {
        this.dtbp = dtbp;
    }

    public double getNetLiquidity() {
        return netLiquidity;
    }

    public void setNetLiquidity(double netLiquidity) {
        this.netLiquidity = netLiquidity;
    }

    /**
     * A null validation sets all four BP figures to NaN, while netLiq is stored in either case.
     */
    void setOrderValidation(OrderValidationResult validation, double netLiq) {
        // Both the BP effect and the resulting option BP come from the option BP block: the first
        // from its effect part, the second from its resulting part. Stock BP and DTBP take only
        // their resulting values.
        setBPEffect(validation == null ? Double.NaN :
                validation.getValidationData().getOptionBP().getEffect().getBPEffect());
        setResultingOptionBP(validation == null ? Double.NaN :
                validation.getValidationData().getOptionBP().getResulting().getBPEffect());
        setResultingStockBP(validation == null ? Double.NaN :
                validation.getValidationData().getStockBP().getResulting().getBPEffect());
        setResultingDTBP(validation == null ? Double.NaN :
                validation.getValidationData().getDayTradingBP().getResulting().getBPEffect());
        setNetLiquidity(netLiq);
    }
}
