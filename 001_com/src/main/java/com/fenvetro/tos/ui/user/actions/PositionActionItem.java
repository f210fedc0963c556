/*
 * Base for position-group actions: it declares the ActionKey constants of ActionGroup.POSITION, a
 * helper that picks the first balance from an ActionContext, and a self-typed builder that carries
 * an order action key. A subclass is built through a Builder and then passed to one of the two
 * constructors. The constructor that takes a ContextDescriptor also registers the new item in
 * ActionRegistry under that key. The other constructor only copies the builder's values into final
 * fields.
 */
package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Cursor;

public abstract class PositionActionItem extends AbstractActionItem {
    /**
     * Localized label looked up once at class load, with the English text as fallback.
     */
    public static final String CREATE_NAME =
        LocalizerHook.getString_u("userbase.actions.PositionActionItem.CreateName", "Create closing order");

    public static final ActionKey VIEW_STRATEGIES = new ActionKey("VIEW_STRATEGIES", ActionGroup.POSITION, 99);
    public static final ActionKey CREATE_CLOSING_ORDER = new ActionKey("CREATE_CLOSING_ORDER", ActionGroup.POSITION, 100);
    public static final ActionKey ANALYZE_CLOSING_TRADE = new ActionKey("ANALYZE_CLOSING_TRADE", ActionGroup.POSITION, 101);
    public static final ActionKey CREATE_ROLLING_ORDER = new ActionKey("CREATE_ROLLING_ORDER", ActionGroup.POSITION, 102);
    public static final ActionKey ANALYZE_ROLLING_TRADE = new ActionKey("ANALYZE_ROLLING_TRADE", ActionGroup.POSITION, 103);
    public static final ActionKey CREATE_CCR_STRATEGY = new ActionKey("CREATE_CCR_STRATEGY", ActionGroup.POSITION, 104);
    public static final ActionKey REPLACE_CCR_STRATEGY = new ActionKey("REPLACE_CCR_STRATEGY", ActionGroup.POSITION, 105);
    public static final ActionKey EXERCISE = new ActionKey("EXERCISE", ActionGroup.POSITION, 190);
    public static final ActionKey SPREAD_GROUPS = new ActionKey("SPREAD_GROUPS", ActionGroup.POSITION, 201);
    public static final ActionKey RESET_POSITION = new ActionKey("RESET_POSITION", ActionGroup.POSITION, 203);
    public static final ActionKey ADJUST_POSITION = new ActionKey("ADJUST_POSITION", ActionGroup.POSITION, 204);
    public static final ActionKey ADJUST_CASH = new ActionKey("ADJUST_CASH", ActionGroup.POSITION, 205);
    public static final ActionKey ADJUST_FOREX_CASH = new ActionKey("ADJUST_FOREX_CASH", ActionGroup.POSITION, 206);
    public static final ActionKey DUMP_ACCOUNT = new ActionKey("DUMP_ACCOUNT", ActionGroup.POSITION, 207);
    public static final ActionKey LEVEL_II = new ActionKey("LEVEL_II", ActionGroup.POSITION, 211);
    public static final ActionKey EXPLAIN_PL = new ActionKey("EXPLAIN_PL", ActionGroup.POSITION, 220);
    public static final ActionKey CUSTOM_POSITION_GROUPS = new ActionKey("CUSTOM_POSITION_GROUPS", ActionGroup.POSITION, 302);
    public static final ActionKey VIEW_TRADES = new ActionKey("VIEW_TRADES", ActionGroup.POSITION, 401);
    public static final ActionKey VIEW_ORDERS = new ActionKey("VIEW_ORDERS", ActionGroup.POSITION, 402);
    public static final ActionKey VIEW_ALERTS = new ActionKey("VIEW_ALERTS", ActionGroup.POSITION, 404);
    public static final ActionKey EXPLAIN_MARGIN = new ActionKey("EXPLAIN_MARGIN", ActionGroup.POSITION, 405);
    public static final ActionKey POSITION_REGIONAL_QUOTES = new ActionKey("POSITION_REGIONAL_QUOTES", ActionGroup.POSITION, 600);

    /**
     * Returns the first balance of the context, or null when the context carries none, so callers
     * must handle null before using it.
     */
    public static Balance getBalance(ActionContext actionContext) {
        return actionContext.getBalances().isEmpty() ? null : actionContext.getBalances().get(0);
    }

    /**
     * Starts a builder; the wildcard return type lets setter calls chain on a builder whose
     * concrete type is left open.
     */
    public static Builder<? extends Builder<?>> builder() {
        return new Builder<>();
    }


    /**
     * Both fields are copied from the builder once in the constructor and never change afterwards.
     */
    protected final ActionKey orderActionKey;
    protected final Cursor cursor;

    protected PositionActionItem(Builder<?> builder) {
        super(builder);
        this.orderActionKey = builder.orderActionKey;
        this.cursor = builder.cursor;
    }

    /**
     * Runs the plain constructor first so both fields are set, then hands this item to
     * ActionRegistry for the given context under the builder's order action key; a builder on
     * which setOrderActionKey was never called passes a null key.
     */
    protected PositionActionItem(ContextDescriptor cd, Builder<?> builder) {
        this(builder);
        ActionRegistry.registerAction(cd, builder.orderActionKey, this);
    }


    /**
     * Self-typed builder: T is the concrete builder subclass, so inherited setters return T and
     * calls can chain without casts.
     */
    public static class Builder<T extends Builder<T>> extends AbstractActionItem.Builder<T> {
        protected ActionKey orderActionKey;

        public T setOrderActionKey(ActionKey orderActionKey) {
            this.orderActionKey = orderActionKey;
            return getThis();
        }

        @Override
        protected T getThis() {
            // Unchecked cast that holds as long as each subclass declares itself as T, as in class
            // B extends Builder<B>.
            return (T) this;
        }
    }
}
