/*
 * Limit values handed to margin parameters when computing their bounds.
 */
package com.fenvetro.tos.data.mrp;

public interface MarginLimits {
    double getFuturesIntradayMarginMinimum();

    double getFuturesIntradayNetLiqReqMinimum();
}
