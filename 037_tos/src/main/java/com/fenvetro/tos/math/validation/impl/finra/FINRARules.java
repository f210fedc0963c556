/*
 * Decides whether an account's net liq falls below a fixed minimum equity of 2000, after ruling
 * out demo, cash-based and MARGIN-at-SPREADS accounts.
 */
package com.fenvetro.tos.math.validation.impl.finra;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OptionApprovalLevel;
import com.fenvetro.tos.enums.AccountKind;

public class FINRARules {
    private static final int FINRA_4210_B_4_02_RULE_LIMIT = 2000;
    // a fact that we need special behaviour for accounts with margin-based net liq < 2000
    public static boolean isTinyAccount(Account account) {
        if (account.getType().isDemo())
            return false;
        if (account.getKind().isCashBased())
            return false;
        if (account.getKind() == AccountKind.MARGIN && account.getOptionLevel() == OptionApprovalLevel.SPREADS)
            return false;
        // For example, net liq 1500 gives true, while exactly 2000 gives false because the
        // comparison is strict.
        return account.getNetLiq(1) < FINRARules.getMinimumEquity();
    }

    public static int getMinimumEquity() {
        return FINRA_4210_B_4_02_RULE_LIMIT;
    }

    private FINRARules() {
    }
}
