/*
 * Holds fixed demo-account cash figures and picks a starting cash amount from an account kind.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.tos.enums.AccountKind;

/**
 * The AccountConst class contains account-related constants.
 */
public class AccountConst {

    public static final double DEMO_INITIAL_FUNDS = 100_000d;
    public static final double DEMO_DEFAULT_CASH_MARGIN = 100_000d;
    public static final double DEMO_DEFAULT_CASH_PORTFOLIO_MARGIN = 125_000d;
    public static final double DEMO_FUTURES_LIMIT = 100_000d;
    public static final double DEMO_MAX_CASH = 1_000_000d;
    /**
     * Hand-written text form of DEMO_MAX_CASH, so the two must change together.
     */
    public static final String DEMO_MAX_CASH_TEXT = "1,000,000";

    /**
     * MARGIN and IRA_MGN get 100,000, RB_MARGIN gets 125,000, and every other kind, null included,
     * falls through to DEMO_INITIAL_FUNDS.
     */
    public static double getDefaultCashForDemoAccount(AccountKind kind) {
        if (kind != AccountKind.MARGIN && kind != AccountKind.IRA_MGN) {
            if (kind == AccountKind.RB_MARGIN) {
                return DEMO_DEFAULT_CASH_PORTFOLIO_MARGIN;
            }
            return DEMO_INITIAL_FUNDS;
        }
        return DEMO_DEFAULT_CASH_MARGIN;
    }

    /**
     * Private so the class is never instantiated.
     */
    private AccountConst() {
        // empty
    }
}
