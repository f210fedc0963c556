/*
 * Supplies the CCR icon for an option row or a position row, and the action context for viewing
 * strategies. Both icon lookups return null unless the passport allows COVERED_CALL_ROLLING, the
 * row passes its own eligibility check, and the position's account is found. They then ask a
 * projected-account CCREligiblePositionResolver for working CCR strategies and return the icon
 * only when some exist.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.orders.strategy.roller.CCREligiblePositionResolver;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.StrategiesProviderImpl;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 *  Provides helper methods to get "Strategy" icon and actions related to CCR.
 */
public class CCRStrategyIcon {

    private CCRStrategyIcon(){
    }

    public static ActionContext getActionContext(
        MouseEvent me,
        ContextDescriptor cd,
        EntityList<BalanceEntity> balanceEntityList
    ) {
        // Unlike the alerts context, the balance entities are passed as they are, with no
        // conversion to quotes.
        return new ActionContext(
            cd,
            ActionGroup.SYMBOL,
            PositionActionItem.VIEW_STRATEGIES,
            balanceEntityList,
            null,
            me
        );
    }

    public static Icon getCCRStrategyIcon(ContextDescriptor cd, Position position, Instrument instrument) {
        if (!UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING))
            return null;
        // Only standard call options can get the icon here. Instrument and position must be
        // non-null, since both are dereferenced.
        if (!instrument.isStandardOption() || instrument.getOptionType() != OptionType.CALL)
            return null;
        // The account comes from the position's key, not from the instrument.
        Account account = AccountAgent.getAccount(cd, position.getAccountKey());
        if (account == null)
            return null;
        CCREligiblePositionResolver ccrResolver =
            CCREligiblePositionResolver.createProjectedAccountResolver(new StrategiesProviderImpl(cd));
        return ccrResolver.getWorkingCCRStrategiesByOption(account, instrument).isEmpty() ? null : TosIconFactory.getCCRIcon();
    }

    public static Icon getCCRStrategyIcon(ContextDescriptor cd, Position position) {
        if (!UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.COVERED_CALL_ROLLING))
            return null;
        // The position's underlying must pass the resolver's validity check before the account is
        // looked up.
        if (!CCREligiblePositionResolver.isValidUnderlying(position.getUnderlying()))
            return null;
        Account account = AccountAgent.getAccount(cd, position.getAccountKey());
        if (account == null)
            return null;
        CCREligiblePositionResolver ccrResolver =
            CCREligiblePositionResolver.createProjectedAccountResolver(new StrategiesProviderImpl(cd));
        // Strategies are matched by the underlying's instrument rather than by a single option.
        return ccrResolver.getWorkingCCRStrategiesByUnderlying(account, position.getUnderlying().getInstrument()).isEmpty()
            ? null
            : TosIconFactory.getCCRIcon();
    }
}
