/*
 * Maps an sti type to a new, empty restriction of the matching class; null, PER_ACCOUNT and any
 * unlisted value give a plain AccountTradeRestriction.
 */
package com.fenvetro.tos.data.restriction;

public class AccountTradeRestrictionFactory {
    private AccountTradeRestrictionFactory() {
    }

    public static AccountTradeRestriction createTradeRestriction(AccountTradeRestrictionStiType stiType) {
        // Instances come from no-arg constructors, so create time is zero and user keys are null.
        if (stiType == null) {
            return new AccountTradeRestriction();
        }

        switch (stiType) {
            case PER_ACCOUNT:
                return new AccountTradeRestriction();
            case CITI_PTP:
                return new CitiPtpTradeRestriction();
            case CITI_ETP:
                return new CitiEtpTradeRestriction();
            default:
                return new AccountTradeRestriction();
        }
    }
}
