/*
 * Context property recording whether a context runs in on-demand mode. Switching the mode moves
 * the context's pivot descriptor under the historical or live system context. The support check
 * combines server type, user permission and account states.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.util.LongMap;

public class OnDemandModeProperty extends PropertyKey<Boolean> {

    /**
     * Shared key instance; the static isStrategySupported reads through it.
     */
    public static final OnDemandModeProperty KEY = new OnDemandModeProperty();

    public boolean isOnDemand(ContextDescriptor cd) {
        // An unset value counts as not on demand.
        return Boolean.TRUE.equals(getValue(cd));
    }

    public void setOnDemand(ContextDescriptor cd, boolean on_demand) {
        // The pivot descriptor for cd is reparented before the flag is stored: under HISTORICAL
        // when on_demand is true, under LIVE otherwise.
        ContextDescriptor pivot_cd = SystemContext.PIVOT.get(cd);
        SystemContext system_context = on_demand ? SystemContext.HISTORICAL : SystemContext.LIVE;
        pivot_cd.setParent(system_context.get(cd));
        setValue(cd, on_demand);
    }

    public boolean isOnDemandSupported(ContextDescriptor cd) {
        // False when the flag was never set or the connection is to a demo server. A context
        // already in on-demand mode is supported regardless of permission or accounts.
        if (KEY.getValue(cd) == null || ConnectionStrategy.isDemoServer(cd))
            return false;
        if (isOnDemand(cd))
            return true;
        UserPassport passport = UserPassportProperty.lookup(cd);
        if (passport == null || !passport.isAllowed(FeaturePermission.ACCESS_THINK_ON_DEMAND))
            return false;
        LongMap<AccountSummary> summaries = AccountSummaryMapProperty.KEY.getValue(cd).getSummaries();
        // With no account summaries available, the permission alone is enough.
        if (summaries == null)
            return true;
        for (AccountSummary summary : summaries.values()) {
            // supported if at least one account is funded, under em_call, close-only or TDA green
            if (summary.getStatus() == AccountStatus.FUNDED
                || summary.getOpenRestrictions().containsKey(AccountRestriction.EM_CALL)
                || summary.getStatus() == AccountStatus.CLOSE_ONLY || summary.getAccountKey().isTDAGreenAccount())
            {
                return true;
            }
        }
        // Reached when summaries exist but none qualifies, including when the map is empty.
        return false;
    }

    public static boolean isStrategySupported(ContextDescriptor cd) {
        // Strategies are supported only outside on-demand mode, including when the flag is unset.
        return !KEY.isOnDemand(cd);
    }
}
