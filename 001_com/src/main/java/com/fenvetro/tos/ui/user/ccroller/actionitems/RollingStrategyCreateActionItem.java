/*
 * Opens the covered-call roller editor with a new rolling strategy drafted from a selected option
 * balance and its position. createStrategy gathers the account key, the first balance, the
 * position and the account. prepareStrategy then asks a CCREligiblePositionResolver for the
 * eligible quantity, and only a non-NaN negative quantity yields a strategy. The two anonymous
 * subclasses split drafts by reference strategy id: the create item takes drafts whose id is 0,
 * and the replace item takes the rest. getAvailableAction makes the same decision from a
 * BalanceEntity alone and returns whichever key applies, or null.
 */
package com.fenvetro.tos.ui.user.ccroller.actionitems;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.strategy.roller.CCREligiblePositionResolver;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.ccroller.CoveredCallRollerLayout;
import com.fenvetro.tos.ui.user.ccroller.StrategyEditorPanel;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.StrategiesProviderImpl;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Cursor;
import java.util.Collection;

public abstract class RollingStrategyCreateActionItem extends PositionActionItem {
    private static final String CREATE_STRATEGY_NAME = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyCreateActionItem.CreateStrategyName", "Create rolling strategy");
    private static final String REPLACE_STRATEGY_NAME = LocalizerHook.getString_u("userbase.ccroller.actionitems.RollingStrategyCreateActionItem.ReplaceStrategyName", "Replace rolling strategy");

    /**
     * These reuse keys defined on PositionActionItem, so the key getAvailableAction returns
     * matches what the registered items use.
     */
    public static final ActionKey CREATE_STRATEGY_KEY = PositionActionItem.CREATE_CCR_STRATEGY;
    public static final ActionKey REPLACE_STRATEGY_KEY = PositionActionItem.REPLACE_CCR_STRATEGY;

    private static final Cursor CREATE_STRATEGY_CURSOR = CursorInfo.TOS_CREATE_STRATEGY.getCursor();
    private static final Cursor REPLACE_STRATEGY_CURSOR = CursorInfo.TOS_REPLACE_STRATEGY.getCursor();

    /**
     * The anonymous subclass fixes isAvailable to drafts without a reference id. The instance is
     * not stored, and construction is all that registration needs.
     */
    public static void registerCreateStrategy(ContextDescriptor context) {
        new RollingStrategyCreateActionItem(context, CREATE_STRATEGY_KEY, CREATE_STRATEGY_NAME, CREATE_STRATEGY_CURSOR) {
            @Override
            protected boolean isAvailable(CCRollingStrategy strategy) {
                // A null draft means data was missing or no negative eligible quantity was found.
                return strategy != null && !isReplaceStrategy(strategy);
            }
        };
    }

    /**
     * Same pattern as registerCreateStrategy, but it keeps only drafts that refer to an existing
     * strategy.
     */
    public static void registerReaplaceStrategy(ContextDescriptor context) {
        new RollingStrategyCreateActionItem(context, REPLACE_STRATEGY_KEY, REPLACE_STRATEGY_NAME, REPLACE_STRATEGY_CURSOR) {
            @Override
            protected boolean isAvailable(CCRollingStrategy strategy) {
                return strategy != null && isReplaceStrategy(strategy);
            }
        };
    }

    private RollingStrategyCreateActionItem(ContextDescriptor context, ActionKey actionKey,
         String name, Cursor cursor)
    {
        // The casts narrow the chained builder back to PositionActionItem.Builder for the super
        // constructor.
        super(context, (PositionActionItem.Builder) ((PositionActionItem.Builder) PositionActionItem.builder()
            .setName(name))
            .setOrderActionKey(actionKey)
            .setCursor(cursor));
    }

    protected abstract boolean isAvailable(CCRollingStrategy strategy);

    public void executeAction(ActionContext actionContext) {
        // Without an editor panel in this context there is nowhere to show the draft, so nothing
        // happens.
        StrategyEditorPanel editorPanel = CoveredCallRollerLayout.CCR_STRATEGY_EDITOR.getValue(actionContext.getContextDescriptor());
        if (editorPanel == null)
            return;

        // A fresh draft is built at execution time, and isAvailable also rejects a null draft
        // here.
        CCRollingStrategy strategy = createStrategy(actionContext);
        if (!isAvailable(strategy))
            return;

        // The account key comes from the action context; the editor gets false, where
        // RollingStrategyReplaceActionItem passes true.
        strategy.setAccountKey(actionContext.getAccountKey());
        editorPanel.setStrategy(strategy, false);
        Util.toFront(editorPanel);
    }

    public boolean isActionAvailable(ActionContext actionContext) {
        return isAvailable(actionContext);
    }

    /**
     * A null cursor is returned whenever the action does not apply to the current context.
     */
    public Cursor getActionCursor(ActionContext actionContext) {
        return isAvailable(actionContext) ? super.getActionCursor(actionContext) : null;
    }

    public boolean isEnabled(ActionContext actionContext) {
        return OnDemandModeProperty.isStrategySupported(actionContext.getContextDescriptor());
    }

    /**
     * The permission is checked first, so the resolver work in createStrategy runs only for
     * permitted users.
     */
    private boolean isAvailable(ActionContext actionContext) {
        return actionContext.isAllowed(FeaturePermission.COVERED_CALL_ROLLING) && isAvailable(createStrategy(actionContext));
    }

    /**
     * A reference id of 0 marks a draft that does not replace an earlier strategy.
     */
    private static boolean isReplaceStrategy(OrderStrategy strategy) {
        return strategy.getRefStrategyId() != 0L;
    }

    /**
     * Returns null if there are no balances, no account key, no position or no known account. Only
     * the first balance is used as the option balance.
     */
    private static CCRollingStrategy createStrategy(ActionContext actionContext) {
        AccountKey accountKey = actionContext.getAccountKey();
        ContextDescriptor context = actionContext.getContextDescriptor();
        if (actionContext.getBalances().isEmpty() || accountKey == null)
            return null;
        Balance optionBalance = actionContext.getBalances().get(0);
        Position position;
        if ((position = getPosition(actionContext.getData())) == null)
            return null;
        Account account;
        if ((account = AccountAgent.getAccount(context, accountKey)) == null)
            return null;

        return prepareStrategy(context, account, position, optionBalance);
    }

    /**
     * Eligibility is computed at the current time against the projected account. For example, an
     * eligible quantity of -3 gives a new strategy for -3 of the option instrument, while 0, a
     * positive value or NaN gives null.
     */
    public static CCRollingStrategy prepareStrategy(ContextDescriptor context, Account account, Position position, Balance optionBalance) {
        CCREligiblePositionResolver resolver = CCREligiblePositionResolver.createProjectedAccountResolver(new StrategiesProviderImpl(context));
        double eligibleQuantity = resolver.getEligibleBalanceQuantity(account, position, optionBalance.getInstrument(), System.currentTimeMillis(), null);
        if (!Double.isNaN(eligibleQuantity) && TosMath.isNegative(eligibleQuantity)) {
            return CCRollingStrategy.createNewStrategy(optionBalance.getInstrument(), eligibleQuantity);
        }
        return null;
    }

    /**
     * Checks the permission before building a draft. The account is looked up by the position's
     * account key; entity.getAccount() only needs to be non-null. A draft with reference id 0
     * yields CREATE_STRATEGY_KEY, any other draft yields REPLACE_STRATEGY_KEY, and no draft yields
     * null.
     */
    public static ActionKey getAvailableAction(ContextDescriptor contextDescriptor, BalanceEntity entity) {
        boolean isAllowed = UserPassportProperty.lookup(contextDescriptor).isAllowed(FeaturePermission.COVERED_CALL_ROLLING);
        if (!isAllowed)
            return null;
        if (entity.getBalances().isEmpty() || entity.getAccount() == null) {
            return null;
        }
        Balance optionBalance = entity.getBalances().get(0);
        Position position;
        if ((position = entity.getPosition()) == null) {
            return null;
        }
        AccountKey accountKey = position.getAccountKey();
        Account account;
        if ((account = AccountAgent.getAccount(contextDescriptor, accountKey)) == null)
            return null;
        CCRollingStrategy strategy = prepareStrategy(contextDescriptor, account, position, optionBalance);
        return strategy != null ? (isReplaceStrategy(strategy) ? REPLACE_STRATEGY_KEY : CREATE_STRATEGY_KEY) : null;
    }

    /**
     * Accepts a Position, a BalanceEntity, or a non-empty collection whose first element is a
     * BalanceEntity. Any other data, including an empty collection, gives null.
     */
    private static Position getPosition(Object data) {
        if (data instanceof Position)
            return (Position)data;
        if (data instanceof BalanceEntity)
            return ((BalanceEntity)data).getPosition();
        if (data instanceof Collection && !((Collection) data).isEmpty()) {
            Object obj = ((Collection) data).iterator().next();
            return obj instanceof BalanceEntity ? ((BalanceEntity)obj).getPosition() : null;
        }
        return null;
    }
}
