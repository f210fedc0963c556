/*
 * Static helpers for forex account handling in the UI. They test whether an account may trade
 * forex, give display names for an account and its forex account, and run a follow-up action. The
 * forex name switches to its secure form in privacy mode.
 */
package com.fenvetro.tos.ui.user.forex;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.accntstmt.AccountStatementHelper;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

public class ForexGuiUtil {

    private ForexGuiUtil() {
    }

    public static boolean isAccountEligible(ContextDescriptor cd, AccountIdentity ai) {
        // Requires a positive account id, forex support through either a forex account or the
        // account kind, and trade permission from the user passport.
        return ai != null && ai.getAccountId() > 0
            && (ai.hasForexAccount() || ai.getKind().supportsForex()) && UserPassportProperty.lookup(cd).isAllowed(
            AccountAccess.TRADE.to(ai));
    }

    public static String getAccountGUIName(ContextDescriptor cd, AccountIdentity ai) {
        return AccountStatementHelper.getAccountGUIName(cd, ai);
    }

    public static String getForexAccountGUIName(ContextDescriptor cd, AccountIdentity ai) {
        boolean privacy = PrivacyModeProperty.KEY.isPrivacy(cd);
        // Falls back to UNDEFINED when the identity is null or has no assigned forex account.
        return ai != null && ai.hasAssignedForexAccount() ? privacy
            ? ai.getAccountKey().getSecureForexAccount()
            : ai.getAccountKey().getForexAccount() : UNDEFINED;
    }

    public static final String UNDEFINED = LocalizerHook.getString_u("usermonitor.forex.ForexGuiUtil.Undefined",
        "Undefined");

    public static void assignForexAccount(ContextDescriptor cd, AccountKey accountKey, Runnable runnable) {
        // The listener skips the action when a non-null request reports an error; a null request
        // counts as success.
        RequestListener<?> requestListener = request -> {
            if (request != null && request.checkError())
                return;
            if (runnable != null)
                runnable.run();
        };
        // The listener runs only for a key that already has a forex account, and it gets a null
        // request, so the action then runs at once.
        if (accountKey.hasAssignedForexAccount()) {
            requestListener.requestCompleted(null);
        }
    }
}
