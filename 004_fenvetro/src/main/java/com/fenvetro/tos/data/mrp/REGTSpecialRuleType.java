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
    REGT_SHORTFALL_ACCT_CUSIP
}
