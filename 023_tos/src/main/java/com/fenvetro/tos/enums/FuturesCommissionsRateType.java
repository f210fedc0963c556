/*
 * Classifies futures billing by rate type: resolve returns CUSTOM when the billing reports a
 * custom rate and LEVELED in every other case.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.data.FuturesBilling;

public enum FuturesCommissionsRateType {
    CUSTOM,
    LEVELED;

    public static FuturesCommissionsRateType resolve(FuturesBilling futuresBilling) {
        if (futuresBilling.isCustomRate()) {
            return FuturesCommissionsRateType.CUSTOM;
        } else {
            return FuturesCommissionsRateType.LEVELED;
        }
    }
}
