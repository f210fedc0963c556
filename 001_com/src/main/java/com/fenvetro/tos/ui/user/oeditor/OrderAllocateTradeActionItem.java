/*
 * Offers an "Allocate trade" action for a filled order or execution in the current account's order
 * book, either as a menu item or by opening a TradeAllocationDialog when run. getContext gathers
 * what both entry points need. It rejects alerts, instruments that cannot be allocated, zero
 * quantity, a missing permission and fewer than two allocation accounts. It then finds the master
 * order and sorts the account's executions into those of the selection and those whose orders
 * scale to it. For isTDAOrangeAccount accounts without basic admin access, executions failing
 * TradeAllocationValidation are dropped, and each entry point rebuilds this context on every call.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.allocation.TradeAllocationValidation;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;

public class OrderAllocateTradeActionItem extends AbstractActionItem {
    public OrderAllocateTradeActionItem() {
        super(ACTION_NAME);
    }

    /**
     * Result of getContext; all_executions is always a superset of selected_executions, because
     * selected ones are added to both and invalid ones are removed from both.
     */
    private static class Context {
        public OrderData                  order;
        public List<ExecutionData>        selected_executions = new ArrayList<>();
        public List<ExecutionData>        all_executions = new ArrayList<>();
        public Account                    account;
    }

    /**
     * True when both orders point the same way, have equally many legs, and match instrument,
     * position effect and leg-to-order quantity ratio leg by leg.
     */
    private static boolean isScalable(OrderData o1, OrderData o2) {
        // Rejecting zero here keeps the ratio check below from dividing by zero.
        if (o1.getQuantity() == 0 || o2.getQuantity() == 0)
            return false;
        // Opposite signs mean one order buys and the other sells.
        if ((o1.getQuantity() > 0) != (o2.getQuantity() > 0))
            return false;
        List<OrderLeg> l1 = o1.getLegs();
        List<OrderLeg> l2 = o2.getLegs();
        if (l1.isEmpty() || (l1.size() != l2.size()))
            return false;
        for (int i = 0; i < l1.size(); i++) {
            OrderLeg ol1 = l1.get(i);
            OrderLeg ol2 = l2.get(i);
            if (ol1.getInstrument().getInstrumentId() != ol2.getInstrument().getInstrumentId()) {
                return false;
            }
            // Example: an order of 10 with a leg of 20 has ratio 2, as does an order of 5 with a
            // leg of 10, so the two pass this check.
            if (ol1.getQuantity()/o1.getQuantity() != ol2.getQuantity()/o2.getQuantity())
                return false;
            if (ol1.getPositionEffect() != ol2.getPositionEffect())
                return false;
        }
        return true;
    }
    private static final String ACTION_NAME = LocalizerHook.getString_u(
        "userbase.oeditor.OrderAllocateTradeActionItem.ActionName",
    "Allocate trade");

    /**
     * Returns null whenever the action must not be offered; createActionMenu then shows nothing
     * and executeAction does nothing.
     */
    private Context getContext(ActionContext action_context) {
        Composite<?> c = OrderActionItem.getComposite(action_context);
        if (c == null || c.getLegs().isEmpty())
            return null;
        // alerts cannot be allocated
        if (c instanceof OrderDataNode && ((OrderDataNode) c).isAlert())
            return null;
        for (Object o: c.getLegs()) {
            if (!((CompositeLeg)o).getInstrument().getType().canAllocateTrade())
                return null;
        }
        // The cast assumes the selected composite is an order book entity.
        OrderBookEntity cobe = (OrderBookEntity) c;
        if (cobe.getQuantity() == 0)
            return null;
        Account account = AccountAgent.getCurrentAccount(action_context.getContextDescriptor());
        if (account == null)
            return null;
        boolean isOrangeAccount = account.isTDAOrangeAccount();
        if (!UserPassportProperty.KEY.
                getValue(action_context.getContextDescriptor()).isAllowed(GeneralPermission.TRADE_ALLOCATION))
            return null;
        List<AccountSummary> account_summaries = OrderAllocationAgent
                .getAccountSummaryListForAllocation(action_context.getContextDescriptor(), Collections.emptyList());
        // Allocation needs at least two accounts to split between.
        if (account_summaries.size() < 2)
            return null;
        // These ids drive skipOrderBookEntity, so only orders and executions of allocation
        // accounts are considered.
        LongHashSet account_ids = new LongHashSet();
        for (AccountSummary account_summary: account_summaries) {
            account_ids.add(account_summary.getAccountId());
        }
        LongHashSet order_ids = new LongHashSet();
        List<OrderBookEntity> validEntities = account.getOrderBook().getValidEntities();
        LongHashMap<OrderData> order_ids_to_orders = new LongHashMap<>();
        // Only orders with some fill qualify; isTDAOrangeAccount accounts also accept orders that
        // are not final, other accounts need final ones.
        for (OrderBookEntity obe: validEntities) {
            if (obe instanceof OrderData && ((OrderData) obe).getFilledQuantity() != 0 &&
                (isOrangeAccount || ((OrderData) obe).isFinal())) {
                order_ids_to_orders.put(obe.getOrderId(), (OrderData) obe);
                order_ids.add(obe.getOrderId());
            }
        }
        Context ctx = new Context();
        ctx.account = account;
        // No master order among the allocation accounts means nothing to allocate.
        ctx.order = extractMasterOrder(cobe, account_ids, validEntities);
        if (ctx.order == null)
            return null;
        LongHashMap<List<ExecutionData>> orders2executions = new LongHashMap<>();

        // Second pass over the same list keeps only executions whose parent order was collected
        // above, so the map lookup below finds it.
        for (OrderBookEntity obe: validEntities) {
            if (skipOrderBookEntity(obe, account_ids) || !order_ids.contains(obe.getOrderId()))
                continue;
            if (obe instanceof ExecutionData && ((ExecutionData) obe).getLegsCount() != 0
                    && obe.getQuantity() != 0) {
                ExecutionData execution = (ExecutionData) obe;
                OrderData orderOfExecution = order_ids_to_orders.get(execution.getOrderId());
                // An execution is selected when it is the clicked entity itself, or when an order
                // was clicked and the execution belongs to it; other executions are offered only
                // if their order scales to the master order. Every kept execution is grouped by
                // order for validation regardless.
                if (obe.getOrderBookEntityId() == cobe.getOrderBookEntityId() ||
                    (cobe instanceof OrderData) && obe.getOrderId() == cobe.getOrderId()) {
                    ctx.selected_executions.add(execution);
                    ctx.all_executions.add(execution);
                }
                else if (isScalable(ctx.order, orderOfExecution))
                    ctx.all_executions.add(execution);
                addExecution(orders2executions, execution);
            }
        }

        // Validation runs per parent order, and only a failed check removes that order's invalid
        // executions from both lists.
        for (Map.Entry<Long, List<ExecutionData>> entry: orders2executions.entrySet()) {
            OrderData order = order_ids_to_orders.get(entry.getKey());
            if (order == null)
                continue;
            List<ExecutionData> invalidExecutions = new ArrayList<>();
            if (!isAllocationAllowed(action_context, order, entry.getValue(), account, invalidExecutions)) {
                ctx.all_executions.removeAll(invalidExecutions);
                ctx.selected_executions.removeAll(invalidExecutions);
            }
        }
        return ctx;
    }

    /**
     * Later matches overwrite earlier ones, so the last OrderData with the selected order id wins;
     * null if none matches.
     */
    private static OrderData extractMasterOrder(OrderBookEntity cobe, LongHashSet account_ids,
                                                List<OrderBookEntity> validEntities) {
        OrderData masterOrder = null;
        for (OrderBookEntity obe : validEntities) {
            if (skipOrderBookEntity(obe, account_ids)) {
                continue;
            }
            if (obe instanceof OrderData && obe.getOrderId() == cobe.getOrderId()) {
                masterOrder = (OrderData)obe;
            }
        }
        return masterOrder;
    }

    /**
     * Entities other than orders and executions are never skipped.
     */
    private static boolean skipOrderBookEntity(OrderBookEntity entity, LongHashSet accountIds) {
        if (entity instanceof OrderData && !accountIds.contains(((OrderData) entity).getAccountId())) {
            return true;
        }
        if (entity instanceof ExecutionData && !accountIds.contains(((ExecutionData) entity).getAccountId())) {
            return true;
        }
        return false;
    }

    private static void addExecution(LongHashMap<List<ExecutionData>> orders2executions, ExecutionData execution) {
        // Creates the order's list on its first execution.
        orders2executions.computeIfAbsent(execution.getOrderId(), (id) -> new ArrayList<>()).add(execution);
    }

    /**
     * For accounts where isTDAOrangeAccount is false, or for users with basic admin access, this
     * returns true without touching invalidExecutions. Otherwise the list is cleared and filled by
     * the validation, and any message or any invalid execution makes the result false.
     */
    private static boolean isAllocationAllowed(ActionContext action_context, OrderData order,
                                               List<ExecutionData> executionsForValidation, Account account,
                                               List<ExecutionData> invalidExecutions) {
        if (!account.isTDAOrangeAccount()) {
            return true;
        }
        UserPassport passport = UserPassportProperty.KEY.getValue(action_context.getContextDescriptor());
        if (passport.isAllowed(StaffPermission.BASIC_ADMIN_ACCESS)) {
            return true;
        }
        invalidExecutions.clear();
        TimingContext timingContext =
            GlobalTimingConfigurationProperty.getTimingContext(action_context.getContextDescriptor());
        String message = TradeAllocationValidation.verifyTradeAllocationForOrangeAccount(order, timingContext,
            executionsForValidation, invalidExecutions);
        return message == null && invalidExecutions.isEmpty();
    }

    @Override
    public void executeAction(ActionContext action_context) {
        Context ctx = getContext(action_context);
        // Repeats the enabled check from createActionMenu, so the dialog opens only for a filled
        // order that is final or belongs to an isTDAOrangeAccount account.
        if (ctx == null || ctx.order.getFilledQuantity() == 0 ||
            !ctx.account.isTDAOrangeAccount() && !ctx.order.isFinal())
            return;
        TradeAllocationDialog tad = UIName.set(new TradeAllocationDialog(
            new ContextDescriptor(action_context.getContextDescriptor()), ctx.order, ctx.all_executions,
            ctx.selected_executions),
            "OrderAllocateTradeActionItem.1");
        // A mouse-triggered action places the dialog at the click.
        MouseEvent me = action_context.getMouseEvent();
        if (me != null)
            PopupHelperUtil.setLocation(me, tad);
        tad.doAllocation();
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        Context ctx = getContext(action_context);
        if (ctx == null)
            return null;
        // Failed validation of the selected executions hides the item entirely; a throwaway list
        // is passed because only the boolean is used here.
        if (!isAllocationAllowed(action_context, ctx.order, ctx.selected_executions, ctx.account, new ArrayList<>())) {
            return null;
        }
        JMenuItem mi = createSimpleActionMenu(action_context);
        UserPassport up = UserPassportProperty.KEY.getValue(action_context.getContextDescriptor());
        // Otherwise the item is shown but disabled when the order is unfilled, no passport is
        // available, or the order is not final on an account where isTDAOrangeAccount is false.
        mi.setEnabled(ctx.order.getFilledQuantity() != 0 && up != null &&
            (ctx.account.isTDAOrangeAccount() || ctx.order.isFinal()));
        return mi;
    }
}
