/*
 * Citi restriction whose kind is fixed at CITI_ETP, so equals and the factory tell it from
 * CITI_PTP.
 */
package com.fenvetro.tos.data.restriction;

public class CitiEtpTradeRestriction extends CitiTradeRestriction {
    private static final long serialVersionUID = -3823555882906999461L;

    @Override
    public AccountTradeRestrictionStiType getStiType() {
        return AccountTradeRestrictionStiType.CITI_ETP;
    }
}
