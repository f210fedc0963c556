/*
 * Declares how a theoretical price is computed from a quote, tick, lot size, adjustment mode and
 * the current theoretical price.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.enums.OrderManagementSystem;

public interface ClientTheoPriceCalculator {

    double getTheoPrice(OrderManagementSystem oms, FullQuote fq, double minTick, double lotSize,
        FullQuoteAdjustmentMode adjustmentMode, double currentTheoPrice);

}
