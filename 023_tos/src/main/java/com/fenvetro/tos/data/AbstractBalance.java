package com.fenvetro.tos.data;

import java.util.List;

/**
 * Generic interface for cash balances
 * Includes common super interface for Balance, CashBalance, Core, Deferred and SubAccountBalance cash balances
 *
 */
@SuppressWarnings("unused")
public interface AbstractBalance<T extends AbstractBalanceAdjustment> {

    double getBalance();

    /**
     * Pairs with getAdjustment(int) for indexed access without building a list.
     */
    int getAdjustmentCount();

    T getAdjustment(int i);

    List<T> getAdjustments();
}
