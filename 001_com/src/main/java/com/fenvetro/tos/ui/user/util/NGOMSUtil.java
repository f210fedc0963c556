/*
 * Looks up the account named by a balance adjustment in the given context and reports its
 * isNgOmsAccount flag, returning false when no account is found.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.openingtrades.BalanceAdjustmentEntity;

public class NGOMSUtil {

    public static boolean isNgOms(ContextDescriptor cd, BalanceAdjustmentEntity balanceAdj) {
        Account account = AccountAgent.getAccount(cd, balanceAdj.getAccountId());
        return account != null && account.isNgOmsAccount();
    }
}
