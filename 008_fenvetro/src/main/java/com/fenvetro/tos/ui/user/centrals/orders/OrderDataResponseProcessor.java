/*
 * Order-specific version of the generic trading response listener. It maps the base class's add,
 * remove and report hooks onto OrderBookDiffCalculator order calls, and responds to status changes
 * with rollback, failure events and sounds. After a successful placement, setEntitiesIdAndUpdate
 * groups the placed and the server orders by account. Before the base update it moves
 * projected-strategy markers to the server's order ids. After the update it reports when one
 * placed order came back as several orders whose working quantities add up to it. It also posts a
 * message that pairs an OCO order with the order it links to.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.OrderBookDiffCalculator;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderBookEntityInfo;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;
import com.fenvetro.tos.ui.user.centrals.interaction.NotificationSoundUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class OrderDataResponseProcessor extends TradingRequestListener<OrderData> {

    /**
     * Filled with a comma-separated list of the resulting order ids by
     * addOrderMessageForSplitOrders.
     */
    private static final String ORDER_MESSAGES = LocalizerHook.getString_u(
        "clientbase.centrals.orders.OrderDataResponseProcessor.OrderMessages",
        "Sent order has been split to reflect accurate position effect. Resulting orders: %s");

    public OrderDataResponseProcessor(ContextDescriptor cd, OrderCentral orderCentral) {
        super(cd, orderCentral);
    }

    @Override
    protected final void addEntityMessage(OrderData order) {
        MessageCenter.addMessage(cd, new MessageInfoLine(new OrderBookEntityInfo(order, isSkipPositionEffect())));
    }

    /**
     * Flags each order id as a projected strategy order in its account's calculator; orders whose
     * account has no calculator are skipped.
     */
    public void addProjectedStrategyOrders(Collection<? extends OrderData> orders) {
        for (OrderData order : orders) {
            OrderBookDiffCalculator calculator = findDiffCalculator(order.getAccountId());
            if (calculator != null) {
                calculator.addProjectedStrategyOrder(order.getOrderId());
            }
        }
    }

    @Override
    protected void processCancelEntity(OrderData cancelEntity) {
        // Only cancel orders remove something, namely the order they refer to; for other orders
        // this is a no-op.
        if (cancelEntity.isCancel()) {
            removeCanceledEntity(cancelEntity.getAccountId(), cancelEntity.getRefOrderId());
        }
    }

    @Override
    protected OrderStatus addEntity(OrderData entity, OrderBookDiffCalculator calculator) {
        return calculator.addOrder(entity);
    }

    @Override
    protected OrderData removeEntity(Long entityId, OrderBookDiffCalculator calculator) {
        return calculator.removeOrder(entityId);
    }

    @Override
    protected boolean isEntityReportable(OrderData order, long startOfDay) {
        return OrderBookDiffCalculator.isOrderReportable(order, startOfDay);
    }

    @Override
    protected void fireEntitiesFailed(List<OrderData> failedEntities, boolean forced,
        boolean createProjectedStrategy)
    {
        orderCentral.fireOrdersFailed(failedEntities, forced, createProjectedStrategy);
    }

    @Override
    public boolean processEntity(OrderBookEntity entity) {
        // Any entity that is not OrderData is left unhandled and reported as such through the
        // false result.
        if (entity instanceof OrderData) {
            OrderData order = (OrderData) entity;
            processEntityStateChange(order, findOldOrderStatus(order));
            return true;
        }
        return false;
    }

    protected OrderStatus findOldOrderStatus(OrderData order) {
        OrderBookDiffCalculator calculator = findDiffCalculator(order.getAccountId());
        return calculator.findOldOrderStatus(order);
    }

    @Override
    public void processEntityStateChange(OrderData order, OrderStatus oldStatus) {
        // The close time is corrected even when the status has not changed and no event follows.
        OrderBookDiffCalculator.fixOrderCloseTime(order);

        // An unknown previous status (null) or an unchanged status fires nothing; for example
        // WORKING to WORKING only fixes the close time.
        if (oldStatus == null || oldStatus == order.getStatus()) {
            return;
        }

        if (order.getStatus() == OrderStatus.NOT_SENT) {
            OrderBookDiffCalculator calculator = findDiffCalculator(order.getAccountId());
            // The returned flag tells whether the order was a projected strategy order, and
            // failure listeners receive it as createProjectedStrategy.
            boolean createProjectedStrategy = calculator.removeProjectedStrategyOrder(order.getOrderId());

            processCancelEntity(order);
            // Routing is reset to DEFAULT before failure listeners receive the order.
            order.setRouting(Routing.DEFAULT);
            fireEntitiesFailed(Collections.singletonList(order), false, createProjectedStrategy);
        }
        // Rejections of cancel-with-conditions orders skip both the rollback and the reject sound.
        if (order.getStatus() == OrderStatus.REJECTED && !order.isCancelWithConditions()) {
            processCancelEntity(order);
            orderCentral.getSoundAgent().playSound(DefaultSound.REJECT);
        }
        // The fill bell plays only when order-fill sounds are enabled for this context.
        if (order.getStatus() == OrderStatus.FILLED && NotificationSoundUtil.isOrderFillsSoundEnabled(cd)) {
            orderCentral.getSoundAgent().playSound(DefaultSound.BELL);
        }
    }

    @Override
    public Set<Integer> setEntitiesIdAndUpdate(Collection<OrderData> orders,
        Collection<OrderData> serverSideOrders)
    {
        // Both maps hold only orders that are not cancels and are active or SUBMITTING, so an
        // account can be missing from either map.
        Map<Integer, List<OrderData>> placedAccountOrders = createAccountOrders(orders);
        Map<Integer, List<OrderData>> serverSideAccountOrders = createAccountOrders(serverSideOrders);

        // Projected markers are moved using the ids the orders had before the base update; split
        // detection runs only after it.
        setProjectedStrategyOrdersId(placedAccountOrders, serverSideAccountOrders);
        Set<Integer> changedAccountIds = super.setEntitiesIdAndUpdate(orders, serverSideOrders);
        checkForSplitOrders(placedAccountOrders, serverSideAccountOrders);

        return changedAccountIds;
    }

    /**
     * Collects OCO orders from the first OCO group seen. An order with a nonzero ref id becomes
     * the linked order and one with ref id 0 becomes the new order, with the later order winning
     * in each role. For example, A(group 7, ref 0), B(group 7, ref 12) and C(group 9) pair B with
     * A and ignore C. No message is posted unless both roles are filled.
     */
    public void processOrdersLinkedAsOco(Collection<OrderData> orders) {
        OrderData linkedOrder = null;
        OrderData newOrder = null;
        long ocoGroupId = 0;
        for (OrderData order : orders) {
            if (order.isOCO() && (ocoGroupId == 0 || ocoGroupId == order.getOrderGroupId())) {
                ocoGroupId = order.getOrderGroupId();
                if (order.getRefOrderId() != 0) {
                    linkedOrder = order;
                } else {
                    newOrder = order;
                }
            }
        }
        if (linkedOrder != null && newOrder != null) {
            MessageCenter.addMessage(cd, new MessageInfoLine(new OrderBookEntityInfo(linkedOrder, newOrder)));
        }
    }

    /**
     * Checks only the first placed order of each account. If that order was projected, the marker
     * moves to the first server order of the same account, for example from client id 5 to server
     * id 9001. When the account has no server orders the marker is simply dropped.
     */
    private void setProjectedStrategyOrdersId(
        Map<Integer, List<OrderData>> placedAccountOrders,
        Map<Integer, List<OrderData>> serverSideAccountOrders)
    {
        for (Map.Entry<Integer, List<OrderData>> entry: placedAccountOrders.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                OrderData placedOrder = entry.getValue().get(0);

                OrderBookDiffCalculator calculator = findDiffCalculator(placedOrder.getAccountId());
                if (calculator != null && calculator.removeProjectedStrategyOrder(placedOrder.getOrderId())) {
                    List<OrderData> serverSideOrdersPerAccount = serverSideAccountOrders.get(entry.getKey());
                    if (serverSideOrdersPerAccount != null && !serverSideOrdersPerAccount.isEmpty()) {
                        calculator.addProjectedStrategyOrder(serverSideOrdersPerAccount.get(0).getOrderId());
                    }
                }
            }
        }
    }

    /**
     * A split is reported only when an account placed exactly one order and got at least two back
     * whose working quantities sum to the placed one. For example, a placed order of 100 that
     * returns as 40 and 60 gives 100, so the message is posted. Sorting mutates the list held in
     * the local map so the message lists the ids in ascending order.
     */
    private void checkForSplitOrders(Map<Integer, List<OrderData>> placedAccountOrders,
        Map<Integer, List<OrderData>> serverSideAccountOrders)
    {
        for (Map.Entry<Integer, List<OrderData>> entry: placedAccountOrders.entrySet()) {
            if (entry.getValue() != null && entry.getValue().size() == 1) {
                List<OrderData> serverSideOrdersPerAccount = serverSideAccountOrders.get(entry.getKey());
                if (serverSideOrdersPerAccount != null && serverSideOrdersPerAccount.size() >= 2) {
                    serverSideOrdersPerAccount.sort(ORDER_ID_COMPARATOR);
                    OrderData placedOrder = entry.getValue().get(0);
                    int workingQty = 0;
                    for (OrderData order: serverSideOrdersPerAccount) {
                        workingQty += order.getWorkingQuantity();
                    }
                    if (placedOrder.getWorkingQuantity() == workingQty) {
                        addOrderMessageForSplitOrders(serverSideOrdersPerAccount);
                    }
                }
            }
        }
    }

    private static Map<Integer, List<OrderData>> createAccountOrders(Collection<? extends OrderData> orders) {
        Map<Integer, List<OrderData>> accountOrders = new HashMap<>();
        for (OrderData order: orders) {
            if (!order.isCancel() && (order.getStatus().isActive() || order.getStatus() == OrderStatus.SUBMITTING)) {
                List<OrderData> ordersPerAccount = accountOrders.computeIfAbsent(order.getAccountId(),
                    k -> new ArrayList<>());
                ordersPerAccount.add(order);
            }
        }
        return accountOrders;
    }

    private void addOrderMessageForSplitOrders(List<OrderData> orders) {
        if (orders.isEmpty()) return;
        // ngOms orders are listed by their external order id
        String ordersString = orders.stream().map(o -> o.isNgOms() ? o.getExternalOrderId() : o.getOrderId())
                .map(String::valueOf).collect(Collectors.joining(", "));
        // The message uses the account code of the first resulting order.
        MessageCenter.addMessage(cd, new MessageInfoLine(MessageInfoLineType.ORDER_NOT_FILLED,
            orders.get(0).getAccountCode(), String.format(ORDER_MESSAGES, ordersString)));
    }

    /**
     * Orders by ascending numeric order id; used to list split orders in a stable order.
     */
    public static final Comparator<OrderData> ORDER_ID_COMPARATOR = Comparator.comparingLong(OrderData::getOrderId);
}
