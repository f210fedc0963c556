/*
 * Answers feature questions from the current account type and the user passport. For a green
 * current account, the interval and P/L-year checks hold unless the passport allows the
 * USE_NGOMS_REST_FOR_HISTORICAL_DATA permission. For editing the position effect, a passport with
 * no green accounts uses the general permission. Otherwise the current or TDA primary account
 * decides.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AbstractAccountAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

public class FeaturePermissionUtil {
    private FeaturePermissionUtil() {
        // Helper class
    }

    private static boolean useRestForGreenAccount(ContextDescriptor cd) {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.USE_NGOMS_REST_FOR_HISTORICAL_DATA);
    }

    public static boolean useTdaHistoryInterval(ContextDescriptor cd) {
        return Utils.isCurrentAccountGreen(cd) && !useRestForGreenAccount(cd);
    }

    public static boolean hidePlYearColumn(ContextDescriptor cd) {
        return Utils.isCurrentAccountGreen(cd) && !useRestForGreenAccount(cd);
    }

    public static boolean isEditPositionEffectAllowed(ContextDescriptor cd) {
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (!passport.hasGreenAccounts()) {
            return passport.isAllowed(GeneralPermission.EDIT_POSITION_EFFECT);
        }
        Account account = AbstractAccountAgent.getCurrentOrTdaPrimaryAccount(cd);
        return isEditPositionEffectAllowed(passport, account);
    }

    public static boolean isEditPositionEffectAllowed(UserPassport passport, Account account) {
        // An NgOms account allows editing only when its account data is not on auto position
        // effect. A null or other account falls back to the passport's general permission.
        return (account != null && account.isNgOmsAccount()) ?
            !account.getTdaAccountData().isAutoPositionEffect() :
            passport.isAllowed(GeneralPermission.EDIT_POSITION_EFFECT);
    }
}
