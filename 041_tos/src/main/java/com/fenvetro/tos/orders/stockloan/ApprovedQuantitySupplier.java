/*
 * Function that looks up a stock-loan approved quantity by external id and time.
 */
package com.fenvetro.tos.orders.stockloan;

@FunctionalInterface
public interface ApprovedQuantitySupplier {
    StockLoanApprovedQuantity get(String externalId, long time);
}
