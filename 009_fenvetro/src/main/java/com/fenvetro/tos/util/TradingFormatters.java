/*
 * Turns buying-power values into display text, either plain money or an "Illegal N shares" label
 * when MarginingUtil flags illegal shares.
 */
package com.fenvetro.tos.util;

import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingUtil;

public class TradingFormatters {

    public static String getBPForIllegalShares(double value) {
        // The share count is the value divided by MarginingUtil.ILLEGAL_SHARES.
        return "Illegal " + InstrumentFormatters.formatQuantity(value / MarginingUtil.ILLEGAL_SHARES) + " shares";
    }

    public static String formatBP(MarginingBPNumber value) {
        return (value.hasIllegalShares() ? "Illegal " + InstrumentFormatters.formatQuantity(value.getIllegalSharesCoef()) + " shares + " : "") +
            InstrumentFormatters.formatMoney(value.getFreeCoef());
    }

    public static String formatBP(double value) {
        // A flagged value shows only the share label, with no money amount.
        return MarginingUtil.hasIllegalShares(value) ? getBPForIllegalShares(value) :
            InstrumentFormatters.formatMoney(value);
    }
}
