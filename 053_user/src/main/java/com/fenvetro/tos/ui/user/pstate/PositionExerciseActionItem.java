/*
 * Builds an exercise order for one long option position and hands it to the order-creation action.
 * create returns null instead of an item when Utils.isTDAMode is true for the context. The menu
 * entry and the execution both pass through the same gate: an option balance with a positive
 * quantity. executeAction resolves the underlying and builds either a two-leg order (equity or
 * future underlyings) or a one-leg cash order. When the context carries a positions subgroup, it
 * wraps the order with that subgroup before dispatching it as CREATE_SIMILAR_ORDER.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionInstrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

public class PositionExerciseActionItem extends PositionActionItem {

    /**
     * Callers must handle a null result, since no item exists in TDA mode.
     */
    public static PositionExerciseActionItem create(ContextDescriptor cd) {
        return Utils.isTDAMode(cd) ? null : new PositionExerciseActionItem(cd);
    }

    private PositionExerciseActionItem(ContextDescriptor cd) {
        super(cd, PositionActionItem.<Builder>builder()
                .setName(NAME)
                .setOrderActionKey(EXERCISE));
    }

    /**
     * Requires a balance, an OPTION instrument and a strictly positive quantity, so short or flat
     * option positions (balance of zero or less) get neither a menu entry nor an order.
     */
    private static boolean isAvailableFor(ActionContext actionContext) {
        Balance balance = getBalance(actionContext);
        return balance != null &&
                balance.getInstrument().getType() == InstrumentType.OPTION &&
                balance.getBalance() > 0;
    }

    public void executeAction(ActionContext actionContext) {
        // The gate is repeated here so that a direct call with a context that does not qualify
        // does nothing.
        if (!isAvailableFor(actionContext)) {
            return;
        }
        Balance balance = getBalance(actionContext);
        Instrument instrument = balance.getInstrument();
        // The underlying is looked up by the option's underlying symbol; if it is unknown, the
        // action quietly does nothing.
        Instrument underlyingInstrument = InstrumentAgent.getInstrument(actionContext.getContextDescriptor(),
                instrument.getUnderlyingSymbol());
        if (underlyingInstrument == null) {
            return;
        }
        double quantity = balance.getBalance();
        final InstrumentType underlyingType = underlyingInstrument.getType();
        // either the plain order or its subgroup-aware node
        Object order;
        // Equity and future underlyings get a second leg sized by
        // OptionInstrument.getUnderlyingQuantity. For example, a balance of 2 gives an option leg
        // of -2 plus that underlying leg. Every other underlying type takes the single-leg cash
        // branch.
        if (underlyingType.isEquity() || underlyingType == InstrumentType.FUTURE) {
            Spread spread = underlyingType.isEquity() ? Spread.EXERCISE_STOCK : Spread.EXERCISE_FUTURE;
            order = new OrderData(spread, OrderType.EXERCISE, Arrays.asList(
                    new OrderLeg(instrument, -quantity),
                    new OrderLeg(underlyingInstrument, OptionInstrument.getUnderlyingQuantity(instrument, quantity))));
        } else { // CASH
            order = new OrderData(Spread.EXERCISE_CASH, OrderType.EXERCISE, Collections.singletonList(
                    new OrderLeg(instrument, -quantity)));
        }
        // The cast below holds because order is always an OrderData at this point, and the node
        // carries the subgroup along with the order.
        PositionsSubgroup subgroup = extractSubgroup(actionContext);
        if (subgroup != null) {
            OrderDataNode orderNode = new OrderDataNode((OrderData) order);
            orderNode.setSubgroup(subgroup);
            order = orderNode;
        }
        ActionRegistry.executeAction(actionContext.getContextDescriptor(),
                OrderActionItem.CREATE_SIMILAR_ORDER, order);
    }

    private static final String NAME = LocalizerHook.getString_u("usermonitor.pstate.PositionExerciseActionItem.Name",
            "Exercise");

    /**
     * Only the first subgroup is used; a null or empty list yields null, and the order then stays
     * unwrapped.
     */
    protected PositionsSubgroup extractSubgroup(ActionContext actionContext) {
        final List<PositionsSubgroup> subgroups = actionContext.getPositionsSubgroups();
        return subgroups == null || subgroups.isEmpty() ? null : subgroups.get(0);
    }

    public JMenuItem createActionMenu(ActionContext actionContext) {
        // The entry is offered only when exactly one balance is in the context; otherwise null
        // means no menu item.
        if (actionContext.getBalances().size() != 1) {
            return null;
        }
        if (!isAvailableFor(actionContext)) {
            return null;
        }
        return createSimpleActionMenu(actionContext);
    }
}
