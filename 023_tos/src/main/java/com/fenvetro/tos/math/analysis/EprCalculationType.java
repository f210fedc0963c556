/*
 * Sorts an instrument for EPR: futures, products and forex are FUTURES_FOREX, options take their
 * underlying's type, everything else is EQUITY.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Instrument;

enum EprCalculationType {
    FUTURES_FOREX,
    EQUITY;

    public static EprCalculationType getType(Instrument ins) {
        if (ins.isFuture() || ins.isProduct() || ins.isForex()) {
            return FUTURES_FOREX;
        } else if (ins.isOption()) {
            return getType(ins.getUnderlyingInstrument());
        } else {
            return EQUITY;
        }
    }
}
