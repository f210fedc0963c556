/*
 * Publishes whether pair trading is allowed for a context. `enable` binds `KEY` as UNDEFINED and
 * recomputes it whenever the passport or the current account changes. `KEY` becomes ENABLED or
 * DISABLED from the PAIR_TRADING permission.
 */
package com.fenvetro.tos.ui.user.pairstrading;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.UndefinedUserPassportHolder;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

public enum PairsTradingState {
    ENABLED,
    DISABLED,
    UNDEFINED;

    public static final PropertyKey<PairsTradingState> KEY = new PropertyKey<>();

    public static void enable(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, UNDEFINED);
        // One listener serves both keys because it reads both values. If either value is still
        // undefined it returns, leaving the previous state in place.
        PropertyListener listener = key -> {
            UserPassport passport = UserPassportProperty.lookup(cd);
            if (passport == UndefinedUserPassportHolder.UNDEFINED) {
                return; // passport not defined
            }
            AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
            if (accountKey == AccountKey.UNDEFINED) {
                return; // account not defined
            }
            KEY.setValue(cd, passport.isAllowed(FeaturePermission.PAIR_TRADING) ? ENABLED : DISABLED);
        };
        cd.addListener(UserPassportProperty.KEY, listener);
        // Firing only the account registration is enough for an initial check, since the listener
        // reads both the passport and the account.
        cd.addAndFireListener(CurrentAccountProperty.KEY, listener);
    }
}
