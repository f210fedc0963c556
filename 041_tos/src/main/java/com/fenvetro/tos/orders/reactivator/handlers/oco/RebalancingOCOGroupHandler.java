/*
 * Groups updated OCO orders by group id and emits follow-up orders based on each group's derived
 * state. In a PART_FILLED group, each applicable order whose working quantity is off first gets an
 * adjusting cancel, and once that cancel has canceled it, a replace sized to the group's working
 * fraction. In a FILLED or EXPIRED group, the remaining orders get final cancels. New orders are
 * keyed by reference order id, so one key yields at most one order per pass. State from addOrder
 * is held until build, and the previous pass's groups are kept to catch rebalancing that makes no
 * progress.
 */
package com.fenvetro.tos.orders.reactivator.handlers.oco;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.reactivator.ReactivationContext;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationResult;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RebalancingOCOGroupHandler implements ReactivationHandler {
    private final static Logging log = Logging.getLogging(RebalancingOCOGroupHandler.class);

    /**
     * This holds the groups of the current pass from addOrder until build, which then clears it.
     */
    private final LongMap<OCOGroup> groups = new LongHashMap<>();
    /**
     * These are the orders produced by the current analysis, keyed by reference order id.
     */
    private final LongMap<OrderData> newOrders = new LongHashMap<>();
    /**
     * This is the previous pass's groups by id; it is null before the first analysis.
     */
    private LongMap<OCOGroup> prevProcessedGroups;

    @Override
    public ReactivationResult process(ReactivationContext context) {
        OCOGroupsHelper helper = new OCOGroupsHelper(context.getOrderIndex());
        for (long order_id : context.getAllOrderIds()) {
            OrderData order = context.getUpdatedOrder(order_id);
            addOrder(helper, order);
        }
        List<OrderData> ocoReplaces = build(helper);
        // With nothing to place, the handler returns an empty result without calling
        // placeNewOrders.
        if (ocoReplaces.isEmpty())
            return ReactivationResult.emptyResult();
        return ReactivationResult.create(context.placeNewOrders(ocoReplaces, false));
    }

    public void addOrder(OCOGroupsHelper helper, OrderData order) {
        // Non-OCO orders and cancel orders never join a group.
        if (!order.isOCO() || helper.isSkipOrder(order))
            return;
        OCOGroup group = groups.get(order.getOrderGroupId());
        if (group == null)
            groups.put(order.getOrderGroupId(), group = new OCOGroup());
        group.addOrder(order);
    }

    public void addOrders(OCOGroupsHelper helper, Collection<OrderData> orders) {
        for (OrderData order : orders)
            addOrder(helper, order);
    }

    /**
     * build must follow the addOrder calls. It clears both maps so the same instance can serve the
     * next pass.
     */
    public List<OrderData> build(OCOGroupsHelper helper) {
        analyzeGroups(helper);
        groups.clear();
        if (newOrders.isEmpty())
            return Collections.emptyList();
        List<OrderData> result = new ArrayList<>(newOrders.values());
        newOrders.clear();
        return result;
    }

    // === private ===

    private void analyzeGroups(OCOGroupsHelper helper) {
        // for each OCO group (in any state)
        for (Map.Entry<Long, OCOGroup> intEntry : groups.entrySet()) {
            OCOGroup group = intEntry.getValue();
            // INIT and CLOSED groups produce nothing; a FILLED or EXPIRED group with no non-final
            // orders reports CLOSED.
            switch (group.getState()) {
                case PART_FILLED:
                    double groupWorkingFraction = group.getWorkingFraction();
                    // for each related order (in any state)
                    for (OrderData order : group.getOrders()) {
                        boolean applicable = helper.isApplicable(order);
                        if (!applicable || !helper.isWorkingQuantityIncorrect(order, groupWorkingFraction))
                            continue;
                        // if no pending cancel
                        if (!helper.hasPlainCancel(order)) {
                            // This stops a new adjusting cancel when the group's working fraction
                            // has not dropped since the previous pass. For example, 0.4 then 0.4
                            // is skipped, while 0.4 then 0.3 proceeds.
                            if (isLoopedGroup(intEntry.getKey(), group)) {
                                log.warn("Cycle detected in OCO group. Processing of order will be skipped: " + order);
                                continue;
                            }
                            // then create a new pending cancel with tag "OCO adjust"
                            addNewOrder(OCOGroupsHelper.createAdjustingCancel(order));
                        } else if (helper.isReadyToReplace(order)) {
                            // else (i.e. there are cancel) if cancel is successfully processed  - apply a new replace
                            // note: replace is always a new one
                            addNewOrder(OCOGroupsHelper.createReplaceOrder(order, groupWorkingFraction));
                        }
                    }
                    break;
                case FILLED:
                case EXPIRED:
                    for (OrderData order : group.getOrders())
                        if (helper.isNeedFinalCancel(order))
                            addNewOrder(helper.createFinalCancel(order));
                    break;
            }
        }
        // Only the most recent pass is remembered for loop detection.
        prevProcessedGroups = new LongHashMap<>(groups);
    }

    /**
     * A later order with the same reference id overwrites an earlier one in the same pass.
     */
    private void addNewOrder(OrderData order) {
        // replace order uid lookup should be performed on root (first in a chain) order id
        newOrders.put(order.getRefOrderId(), order);
    }

    private boolean isLoopedGroup(long groupId, OCOGroup group) {
        if (prevProcessedGroups == null) {
            return  false;
        }
        OCOGroup prevGroup = prevProcessedGroups.get(groupId);
        // The 1e-12 tolerance treats equal fractions that differ only by rounding as no progress.
        return prevGroup != null && TosMath.compare(prevGroup.getWorkingFraction(), group.getWorkingFraction(), 1e-12) <= 0;
    }
}
