/*
 * Turns a single new equity LIMIT or STOP order into one half of an OCO bracket when it exactly
 * closes the account's position and a working order of the opposite type already exists on the
 * same instrument. perform checks the preconditions, asks the user through a dialog, and then
 * appends a replace order built from the found working order. It rewrites account keys and marks
 * every order in the collection as one OCO group. It reports CANCELED when nothing applies or the
 * option-order prompt is declined, and QUIT when the equity enforcement prompt is declined. Before
 * calling perform, the runner checks the public isAllowed, which makes the task depend on the
 * result of the injected split task.
 */
package com.fenvetro.tos.ui.user.oeditor.ordermodificator;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.modificator.AbstractOrderModificationTask;
import com.fenvetro.tos.orders.modificator.OrderModificationContext;
import com.fenvetro.tos.orders.modificator.OrderSplitTask;
import com.fenvetro.tos.orders.modificator.TaskResultStatus;
import com.fenvetro.tos.orders.reactivator.handlers.oco.OCOGroupsHelper;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Transforms single regular equity LIMIT/STOP order into pair bracket order (OCO) if there is a matching order
 * in the working orders set.
 */
public final class OrderLinkingTask extends AbstractOrderModificationTask {

    /*
        Dialog messages.
     */
    private static final String OCO_ENFORCEMENT_PROMPT =
        LocalizerHook.getString_u(
            "userbase.oeditor.ordermodificator.OrderLinkingTask.OcoEnforcementPrompt",
            "This position has an existing closing order,\n" +
            "in order to continue this order must be linked as an OCO bracket.");
    /**
     * All prompt, title and button strings are resolved once at class load through LocalizerHook,
     * each with an English default.
     */
    private static final String OCO_RECOMMENDATION_PROMPT =
        LocalizerHook.getString_u(
            "userbase.oeditor.ordermodificator.OrderLinkingTask.OcoRecommendationPrompt",
            "This position has a working stop/limit order,\n" +
            "to create an OCO order click Accept OR to continue placing two separate orders click Continue.");
    private static final String OCO_ENFORCEMENT_TITLE =
        LocalizerHook.getString_u(
            "userbase.oeditor.ordermodificator.OrderLinkingTask.OcoEnforcementTitle", "OCO Enforcement");
    private static final String OCO_RECOMMENDATION_TITLE =
        LocalizerHook.getString_u(
            "userbase.oeditor.ordermodificator.OrderLinkingTask.OcoRecommendationTitle", "OCO Recommendation");
    private static final String LINK_ORDERS =
        LocalizerHook.getString_u(
            "userbase.oeditor.ordermodificator.OrderLinkingTask.LinkOrders", "Link Orders");
    private static final String ACCEPT =
        LocalizerHook.getString_u(
            "userbase.oeditor.ordermodificator.OrderLinkingTask.Accept", "Accept");
    private static final String CONTINUE =
        LocalizerHook.getString_u(
            "userbase.oeditor.ordermodificator.OrderLinkingTask.Continue", "Continue");

    /**
     * This task is only used as a lookup key for context.getTaskResult, never run from here.
     */
    private final OrderSplitTask orderSplitTask;

    public OrderLinkingTask(OrderSplitTask orderSplitTask) {
        this.orderSplitTask = orderSplitTask;
    }

    @Override
    public TaskResultStatus perform(Collection<OrderData> orders, OrderModificationContext context) {
        // Linking works on exactly one order; any other count returns CANCELED and leaves the
        // collection untouched.
        if (orders.size() != 1) {
            return TaskResultStatus.CANCELED;
        }
        OrderData order = orders.iterator().next();
        // With OrderModificationManager as the context, the key is ignored and the manager's
        // single account is returned.
        Account account = context.getAccount(order.getAccountKey());
        // This private overload checks that automatic position effect is enabled for the account's
        // clearing firm. The runner only calls the public isAllowed, so this second check happens
        // here.
        if (!isAllowed(context, account)) {
            return TaskResultStatus.CANCELED;
        }
        // A null result covers every failed precondition: an invalid order, a sign or size
        // mismatch, a wrong type, or no matching working order.
        OrderData pairBracket = getPairBracketInWorkingOrders(order, account);
        if (pairBracket == null) {
            return TaskResultStatus.CANCELED;
        }

        // Options only get a recommendation, and declining yields CANCELED, so the runner goes on
        // with the orders unlinked. Other instruments get the enforcement dialog, where declining
        // yields QUIT; OrderModificationManager then stops the chain and reports invalid results.
        if (order.getLeg(0).getInstrument().isOption()) {
            if (showOCORecommendationDialog() == 0) {
                // Accept button has been clicked
            } else {
                return TaskResultStatus.CANCELED;
            }
        } else {
            if (showOCOEnforcementDialog() == 0) {
                // link button has been clicked
            } else {
                // Quit entering orders altogether
                return TaskResultStatus.QUIT;
            }
        }

        // This mutates the caller's collection, so it must support add; the manager passes its own
        // ArrayList copy. The replace order follows the new order.
        orders.add(OCOGroupsHelper.createReplaceOrder(pairBracket));

        // Every order, including the appended replace, has its account key reset to the key of the
        // account the context resolves for it.
        for (OrderData order1 : orders) {
            order1.setAccountKey(context.getAccount(order1.getAccountKey()).getAccountKey());
        }

        OrderGroupMarker.OCO.markOrders(new ArrayList<>(orders), false);

        return TaskResultStatus.COMPLETED;
    }

    @Override
    public boolean isAllowed(OrderModificationContext context) {
        // Tasks run in insertion order, so the split task must come before this one to have a
        // recorded result; if it has none, the result is NOT_PERFORMED and linking is still
        // possible.
        if (context.getTaskResult(orderSplitTask) == TaskResultStatus.COMPLETED) {
            return false;
        }

        // Linking also applies only when the context forbids editing position effect.
        return !context.isEditPositionEffectAllowed();
    }

    private static boolean isAllowed(OrderModificationContext context, Account account) {
        return context.getGlobalParameters().isAutoPositionEffectEnabled(account.getClearingFirm());
    }

    /**
     * Requires one leg, an equity underlying, a source order, and not a native replace.
     */
    private static boolean isValid(OrderData order) {
        if (order.getLegsCount() != 1 || !order.getUnderlyingInstrument().getType().isEquity()) {
            return false;
        }
        return order.isSource() && !order.isNativeReplace();
    }

    private static OrderData getPairBracketInWorkingOrders(OrderData order, Account account) {
        if (!isValid(order)) {
            return null;
        }
        OrderLeg leg = order.getLeg(0);

        OrderType type = order.getType();
        double positionQuantity = getPositionQuantity(leg, account); // position quantity in this leg's instrument

        // Example: a position of +100 shares and a new order for -100 have opposite signs and
        // equal magnitudes, so the search continues; an order for -50 fails the next check and
        // returns null.
        if (!TosMath.haveDifferentSigns(positionQuantity, order.getQuantity())) {
            return null;
        }
        if (!TosMath.equals(Math.abs(positionQuantity), Math.abs(order.getQuantity()))) { // we need to find 'the other half' - 2nd (pair) order for making bracket order
            return null;
        }

        // Only LIMIT and STOP have a bracket counterpart; other types are rejected after the
        // quantity checks.
        if (type != OrderType.LIMIT && type != OrderType.STOP) {
            return null;
        }

        List<OrderData> workingOrders = account.getOrderBook().getWorkingOrders();
        // LIMIT looks for a STOP, and STOP looks for a LIMIT.
        OrderType pairOrderType = type == OrderType.LIMIT ? OrderType.STOP : OrderType.LIMIT; // the other half order type
        return getOrder(workingOrders, pairOrderType, leg);
    }

    /*
        Returns an order with specified type and leg satisfying to other parameters.
     */
    private static OrderData getOrder(List<OrderData> orders, OrderType type, OrderLeg leg) {
        // The first qualifying order in working-order sequence wins; later candidates are ignored.
        for (OrderData order : orders) {
            // Multi-leg orders are skipped
            if (order.getLegsCount() > 1) {
                continue;
            }

            // the pair order must not already be OCO or a bracket trigger and must have the same sign as the leg
            if (order.getType() == type && !order.isOCO() &&
                order.getTriggerOrderId() == 0 && // not a bracket trigger
                order.getLeg(leg.getInstrument()) != null &&
                !TosMath.haveDifferentSigns(leg.getQuantity(), order.getQuantity())) {
                // The candidate must hold a leg on the same instrument with the same sign as the
                // new leg, for example both -100. Its magnitude is not compared here.
                return order;
            }
        }
        return null;
    }

    /**
     * The return value is the index of the clicked option; perform treats any value other than 0
     * as declining.
     */
    private static int showOCOEnforcementDialog() {
        return Dialogs.showOption(null/*owner*/,
            OCO_ENFORCEMENT_PROMPT, // Message
            OCO_ENFORCEMENT_TITLE,
            0, // Link Order,Cancel
            3,
            null, // icon
            new String[] {LINK_ORDERS, Buttons.CANCEL},
            null
        );
    }

    /**
     * As with the enforcement dialog, perform links only on 0, and any other result leaves the
     * orders separate.
     */
    private static int showOCORecommendationDialog() {
        return Dialogs.showOption(null/* owner*/,
            OCO_RECOMMENDATION_PROMPT, // Message
            OCO_RECOMMENDATION_TITLE,
            0, // Accept,Continue
            3,
            null, // icon
            new String[] {ACCEPT, CONTINUE},
            null
        );
    }
}
