/*
 * Static checks on whether accounts in a context are treated as SOMS or non-tradable. The results
 * decide whether a non-tradable placeholder or an order-confirmation warning is shown. The current
 * account comes from AccountAgent, and the entry with id -1 is treated as the total account.
 * isSOMSAccount also returns true for any non-null summary when the system property
 * "NonTradablePlaceholders" is true.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountViewType;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListAlwaysFireProperty;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SchwabAccountUtil {
    // Forbid creation
    private SchwabAccountUtil() {}

    /**
     * Returns false when there is no current account or summary, and in admin desk view. Otherwise
     * a single account answers by its own SOMS flag, and the total account answers true only when
     * every visible non-total account is SOMS.
     */
    public static boolean isNonTradableSchwabPlaceholderShown(@NotNull ContextDescriptor cd) {
        @Nullable Account account = AccountAgent.getCurrentAccount(cd);

        if (account == null || account.getSummary() == null)
            return false;

        // Non-tradable placeholder is never shown in Admin View
        if (AccountViewType.get(cd) == AccountViewType.ADMIN_DESKVIEW)
            return false;

        if (isNonTotalAccount(account.getSummary()))
            return isSOMSAccount(account.getSummary());

        // Total account is shown
        return isAllAccountsAreSOMS(cd);
    }

    private static boolean isSOMSAccount(@Nullable AccountSummary accountSummary) {
        if (accountSummary == null)
            return false;
        return accountSummary.isSOMSAccount() || Boolean.getBoolean("NonTradablePlaceholders");
    }

    private static boolean isAllAccountsAreSOMS(ContextDescriptor cd) {
        // A null list gives false. An empty list, or one holding only the total entry, gives true,
        // because allMatch over no elements is true.
        List<AccountSummary> accounts = VisibleAccountSummaryListAlwaysFireProperty.KEY.getValue(cd);
        if (accounts == null)
            return false;
        // return true if all non-total accounts are non-tradable placeholders
        return accounts.stream()
                .filter(SchwabAccountUtil::isNonTotalAccount)
                .allMatch(SchwabAccountUtil::isSOMSAccount);
    }

    // the total account has id -1
    private static boolean isNonTotalAccount(AccountSummary a) {
        return a.getAccountId() != -1;
    }

    public static boolean isWarningInOrderConfirmationShown(@Nullable Account account,
                                                            @NotNull ContextDescriptor cd) {
        return account != null && isAccountNonTradableOrSOMS(account.getSummary(), cd);
    }

    public static boolean isCurrentAccountNonTradableOrSOMS(@NotNull ContextDescriptor cd) {
        @Nullable Account account = AccountAgent.getCurrentAccount(cd);
        return account != null && isAccountNonTradableOrSOMS(account.getSummary(), cd);
    }

    /**
     * Always false in on-demand mode or for a null summary; otherwise it is the negation of
     * canTrade.
     */
    public static boolean isAccountNonTradableOrSOMS(AccountSummary accountSummary,  @NotNull ContextDescriptor cd) {
        boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(cd);
        return !onDemand && accountSummary != null && !canTrade(accountSummary, cd);
    }

    /**
     * Demo accounts count as tradable whatever their flags. Since && binds tighter than ||, any
     * other account needs to be non-SOMS and to have TRADE access in the user passport. A non-demo
     * SOMS account is therefore never tradable, whatever its permissions.
     */
    public static boolean canTrade(AccountSummary accountSummary, ContextDescriptor cd) {
        if (accountSummary == null)
            return false;
        AccountType accountType = accountSummary.getType();
        boolean isDemoAccount = accountType != null && accountType.isDemo();
        return isDemoAccount || !isSOMSAccount(accountSummary) && UserPassportProperty.KEY.isAllowed(cd, AccountAccess.TRADE, accountSummary.getIdentity());
    }

    private static boolean isSchwabDemoAccount(Account account) {
        return account.isSOMSAccount() || Boolean.getBoolean("ShowNonTradableAccountsAsDemo");
    }

    /**
     * A null platform DC gives false; otherwise the result is true only for PlatformDcType.SCHW.
     */
    public static boolean isSchwabUser(ContextDescriptor cd) {
        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        PlatformDcType platformDcType = globalParameters.getPlatformDc();
        if (platformDcType == null)
            return false;
        return platformDcType == PlatformDcType.SCHW;
    }
}
