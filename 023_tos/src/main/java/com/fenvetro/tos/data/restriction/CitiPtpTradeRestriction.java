/*
 * Citi restriction whose kind is fixed at CITI_PTP, so equals and the factory tell it from
 * CITI_ETP.
 */
package com.fenvetro.tos.data.restriction;

public class CitiPtpTradeRestriction extends CitiTradeRestriction {
    private static final long serialVersionUID = -7927104738620293051L;

    @Override
    public AccountTradeRestrictionStiType getStiType() {
        return AccountTradeRestrictionStiType.CITI_PTP;
    }
}
