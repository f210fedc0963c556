package com.fenvetro.tos.data.mrp;

/**
 * What a Reg T special rule applies to: the firm, an account, a security or an account's holding
 * of a security.
 */
public enum REGTSpecialRuleType {
    FIRM,
    ACCT,
    EPR_ACCT,
    CUSIP,
    REGT_ACCT_CUSIP,
    REGT_SHORTFALL_ACCT_CUSIP;

    /**
     * Whether a rule of this type applies to one security, so that it names a symbol.
     */
    public boolean requiresSymbol() {
        return this == CUSIP || this == REGT_ACCT_CUSIP || this == REGT_SHORTFALL_ACCT_CUSIP;
    }
}
