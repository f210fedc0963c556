/*
 * Keeps a snapshot OrderBook alongside orders and strategies added locally that the book has not
 * yet caught up with, and derives merged views from both: valid, virtual and predicted orders,
 * strategies, working strategies, and executions keyed by code. Each view is built lazily on first
 * use, wrapped unmodifiable and cached in a field, and every mutator that affects a view calls
 * contentUpdated to drop all caches so the next getter rebuilds it. Building a view also prunes
 * local entries whose version the book has reached, so reads can shrink the local maps. Given a
 * newer book, the create...Messages methods compare it against the cached views to report status
 * changes, OCO links and new executions.
 */
package com.fenvetro.tos.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class OrderBookDiffCalculator {
    @NonNls
    private static final Logging log = Logging.getLogging(OrderBookDiffCalculator.class);

    /**
     * Statuses removed from the predicted view; an order in any of them does not appear there.
     */
    private static final Set<OrderStatus> FILTERED_STATUSES;
    static {
        // Debug output from this class starts switched off, so the log.debug guards below skip
        // building strings unless it is enabled later.
        log.configureDebugEnabled(false);
        FILTERED_STATUSES = Collections.unmodifiableSet(EnumSet.of(
            OrderStatus.EXPIRED,
            OrderStatus.NOT_SENT,
            OrderStatus.REJECTED,
            OrderStatus.REPLACED,
            OrderStatus.CANCELED,
            OrderStatus.FILLED
        ));
    }

    /**
     * Orders added through addOrder, keyed by order id; an entry stays until removeOrder drops it
     * or filterLocalOrders finds the book holds the same entity at an equal or newer version.
     */
    private final Map<Long, OrderData> localOrdersMap = new HashMap<>();
    /**
     * Locally added strategies keyed by strategy id, pruned the same way by
     * removeArchaicLocalStrategy.
     */
    private final Map<Long, OrderStrategy> localStrategiesMap = new HashMap<>();
    /**
     * Strategy ids a cancel has been requested for; markAsCancelling shows them as PENDING_CANCEL
     * until the book reports a final status for them.
     */
    private final Set<Long> cancellingStrategies = new HashSet<>();
    /**
     * Order ids registered by addProjectedStrategyOrder; no cached view reads this set, so changes
     * here do not clear the caches.
     */
    private final Set<Long> projectedStrategyOrders = new HashSet<>();
    private OrderBook orderBook;
    private final TimingContext timingContext;

    /**
     * Lazily built caches; null means stale, and the matching getter rebuilds it.
     */
    private Map<Long, OrderData> predictedOrders;
    private Map<Long, OrderData> validOrders;
    private Map<Long, VirtualOrder> virtualOrders;
    private Map<Long, OrderData> allOrders;
    private Map<String, ExecutionData> executions;

    private Map<Long, OrderStrategy> orderStrategies;
    private List<OrderStrategy> workingStrategies;

    /**
     * updateOrderBook runs first so the views exist before fixCancelledOrders reads them;
     * orderBook starts null, so the same-book check cannot short-circuit here.
     */
    public OrderBookDiffCalculator(OrderBook orderBook, TimingContext timingContext) {
        this.timingContext = timingContext;
        updateOrderBook(orderBook);
        fixCancelledOrders();
    }

    /**
     * Stamps the current time as close time on cancelled orders and strategies that lack one, so
     * the startOfDay comparison in the reportable checks has a close time to test.
     */
    private void fixCancelledOrders() {
        getValidOrders().values().forEach(OrderBookDiffCalculator::fixOrderCloseTime);
        getValidOrderStrategies().values().forEach(OrderBookDiffCalculator::fixOrderStrategyCloseTime);
    }

    /**
     * Only CANCELLED entries with close time 0 are changed; an existing close time is kept, so a
     * second call changes nothing.
     */
    public static void fixOrderCloseTime(OrderData order) {
        if (order.getOrderBookCategory() == OrderBookCategory.CANCELLED && order.getCloseTime() == 0)
            order.setCloseTime(TradingTime.getMillis());
    }

    public static void fixOrderStrategyCloseTime(OrderStrategy strategy) {
        if (strategy.getOrderBookCategory() == OrderBookCategory.CANCELLED && strategy.getCloseTime() == 0)
            strategy.setCloseTime(TradingTime.getMillis());
    }

    // returns unmodifiable map of all executionCode -> ExecutionData
    public Map<String, ExecutionData> getFilledExecutions() {
        if (executions == null)
            executions = Collections.unmodifiableMap(buildExecutionMap());
        return executions;
    }

    /**
     * Keyed by execution code; if two executions share a code, the later one in the book's list
     * wins.
     */
    private Map<String, ExecutionData> buildExecutionMap() {
        Map<String, ExecutionData> result = new HashMap<>();
        for (ExecutionData executionData : orderBook.getFilledExecutions())
            result.put(executionData.getExecutionCode(), executionData);
        return result;
    }

    /**
     * Drops every cached view but keeps the local maps and sets. It must follow any change that
     * affects a view, or the getters return stale data.
     */
    private void contentUpdated() {
        predictedOrders = null;
        validOrders = null;
        virtualOrders = null;
        executions = null;
        allOrders = null;
        orderStrategies = null;
        workingStrategies = null;
    }

    /**
     * Reference comparison, so an equal but separate OrderBook instance counts as different and
     * resets the caches.
     */
    public boolean isOrderBookSame(OrderBook orderBook) {
        return this.orderBook == orderBook;
    }

    /**
     * Caches are cleared only when the instance actually changes; passing the current book again
     * does nothing.
     */
    public void updateOrderBook(OrderBook orderBook) {
        if (orderBook == null)
            throw new NullPointerException("orderBook");
        if (isOrderBookSame(orderBook))
            return;
        if (log.debugEnabled())
            log.debug("updateOrderBook(" + orderBook + ")");
        this.orderBook = orderBook;
        contentUpdated();
    }

    /**
     * The old status is read before the order is stored, so it reflects the view without this
     * order: SUBMITTING if unknown, otherwise its current status. markOvernightCancel looks up the
     * referenced order in the valid view before contentUpdated resets the caches.
     */
    public OrderStatus addOrder(OrderData order) {
        if (log.debugEnabled())
            log.debug("addOrder(" + order + ")");
        OrderStatus oldStatus = findOldOrderStatus(order);
        localOrdersMap.put(order.getOrderId(), order);
        markOvernightCancel(order);
        contentUpdated();
        return oldStatus;
    }

    /**
     * Also drops the id from the projected strategy orders. Returns the removed local order, or
     * null when the id was null or not local; orders held only in the book are unaffected.
     */
    public OrderData removeOrder(Long orderId) {
        if (log.debugEnabled())
            log.debug("removeOrder(" + orderId + ")");
        if (orderId == null)
            return null;
        removeProjectedStrategyOrder(orderId);
        OrderData order = localOrdersMap.remove(orderId);
        contentUpdated();
        return order;
    }

    /**
     * Reportable means a final status, not a cancel with conditions, not a cancel request that
     * reached CANCEL_SUCCESS, and closed at or after startOfDay. Example: a cancel order in
     * CANCEL_SUCCESS is never reported, while a non-cancel order with a final status and a close
     * time after day start is.
     */
    public static boolean isOrderReportable(OrderData order, long startOfDay) {
        return order.getStatus().isFinal() && !order.isCancelWithConditions() &&
            (!order.isCancel() || order.getStatus() != OrderStatus.CANCEL_SUCCESS) &&
            startOfDay <= order.getCloseTime();
    }

    /**
     * Reports each execution in the new book whose code is absent from this book's execution map.
     * Its order is taken from the new book first and then from this calculator's valid orders, and
     * may end up null.
     */
    public List<OrderBookEntityInfo> createExecutionMessages(OrderBook newOrderBook) {
        List<OrderBookEntityInfo> executionMessages = new ArrayList<>();

        // add all executions available in new order book that was not available in this order book.
        for (ExecutionData execution : newOrderBook.getFilledExecutions()) {
            if (getFilledExecutions().containsKey(execution.getExecutionCode()))
                // skip executions that are already present in this order book.
                continue;
            OrderData order = newOrderBook.getOrder(execution.getOrderId());
            order = order != null ? order : getValidOrders().get(execution.getOrderId());
            executionMessages.add(new OrderBookEntityInfo(execution, order));
        }
        return executionMessages;
    }

    /**
     * Returns the first order in the list that shares this order's group id but has a different
     * order id, or empty if there is none; entities that are not OrderData are skipped.
     */
    private static Optional<OrderData> findOtherOcoOrder(OrderData order, List<OrderBookEntity> entities) {
        long groupId = order.getOrderGroupId();
        return entities.stream()
            .filter(OrderData.class::isInstance)
            .map(OrderData.class::cast)
            .filter(o -> o.getOrderGroupId() == groupId && o.getOrderId() != order.getOrderId())
            .findFirst();
    }

    /**
     * Same as the three-argument form with the last flag false.
     */
    public List<OrderBookEntityInfo> createOrderAndStrategyMessages(OrderBook newOrderBook, boolean isSkipPositionEffect) {
        return createOrderAndStrategyMessages(newOrderBook, isSkipPositionEffect, false);
    }

    /**
     * Walks the new book's valid and virtual entities in the order combineAndSortEntities gives.
     * An order is reported only when its status differs from this calculator's view, where unknown
     * ids count as SUBMITTING, and it is reportable; an order that just became OCO also yields a
     * link message with its partner. Strategies follow the same steps with their own reportable
     * rule.
     */
    public List<OrderBookEntityInfo> createOrderAndStrategyMessages(OrderBook newOrderBook, boolean isSkipPositionEffect, boolean isSchwab) {
        List<OrderBookEntityInfo> messages = new ArrayList<>();
        List<OrderBookEntity> entities =
            OrderBook.combineAndSortEntities(newOrderBook.getValidEntities(), newOrderBook.getVirtualEntities());
        // Start of today in server time; entities that closed earlier are not reported.
        long startOfDay = TimeDef.SERVER.today().day_start;

        for (OrderBookEntity entity : entities) {

            if (entity instanceof OrderData) {
                OrderData order = (OrderData) entity;

                // check should we add orders message to info list.
                OrderStatus oldStatus = findOldOrderStatus(order);
                // Example: an order absent from the current view starts as SUBMITTING, so if it
                // arrives already final and closed today it is reported.
                if (oldStatus != order.getStatus() && isOrderReportable(order, startOfDay))
                    messages.add(new OrderBookEntityInfo(order, isSkipPositionEffect, isSchwab));
                // This check does not depend on the status check, so a link message can be added
                // even when no status message was.
                if (isOrdersLinkedAsOco(order)) {
                    Optional<OrderData> otherOrder = findOtherOcoOrder(order, entities);
                    otherOrder.ifPresent(o -> messages.add(new OrderBookEntityInfo(order, o)));
                }
            } else if (entity instanceof OrderStrategy) {
                OrderStrategy strategy = (OrderStrategy) entity;

                // check should we add strategies message to info list.
                OrderStatus oldStatus = findOldStrategyStatus(strategy);
                if (oldStatus != strategy.getStatus() && isStrategyReportable(strategy, startOfDay))
                    messages.add(new OrderBookEntityInfo(strategy));
            }
        }
        return messages;
    }

    /**
     * True only for an NgOms order that is OCO now while the same id in the current book was not;
     * an order unknown to the current book gives false.
     */
    private boolean isOrdersLinkedAsOco(OrderData order) {
        if (order.isNgOms()) {
            OrderData oldOrder = orderBook.getOrder(order.getOrderId());
            return order.isOCO() && oldOrder != null && !oldOrder.isOCO();
        }
        return false;
    }

    /**
     * Virtual orders are looked up in the virtual view and all others in the valid view; a missing
     * order yields SUBMITTING, so callers treat it as new.
     */
    public OrderStatus findOldOrderStatus(OrderData order) {
        OrderData oldOrder = order instanceof VirtualOrder
            ? getVirtualOrders().get(order.getOrderId())
            : getValidOrders().get(order.getOrderId());
        return oldOrder == null ? OrderStatus.SUBMITTING : oldOrder.getStatus();
    }

    /**
     * SUBMITTING when the merged strategy view has no entry for the key.
     */
    public OrderStatus findOldStrategyStatus(OrderStrategy strategy) {
        OrderStrategy oldStrategy = getValidOrderStrategies().get(strategy.getOrderId());
        return oldStrategy == null ? OrderStatus.SUBMITTING : oldStrategy.getStatus();
    }

    // returns unmodifiable map of all predicted orders (passed plus local).
    @NotNull
    public Map<Long, OrderData> getPredictedOrders() {
        if (predictedOrders == null)
            predictedOrders = Collections.unmodifiableMap(buildPredictedOrdersMap());
        return predictedOrders;
    }

    // returns unmodifiable map of orderId -> OrderData including valid and local real (non-virtual) orders
    public Map<Long, OrderData> getValidOrders() {
        if (validOrders == null)
            validOrders = Collections.unmodifiableMap(buildRealOrdersMap(true));
        return validOrders;
    }

    // returns unmodifiable map of orderId -> VirtualOrder including the order book's virtual orders
    public Map<Long, VirtualOrder> getVirtualOrders() {
        if (virtualOrders == null)
            virtualOrders = Collections.unmodifiableMap(buildVirtualOrdersMap());
        return virtualOrders;
    }

    /**
     * Builds the view of what should be live once pending requests settle: valid book orders
     * overlaid by local orders, with filtered statuses removed, each replace chain collapsed to
     * its newest member, and the targets of cancels removed.
     */
    private Map<Long, OrderData> buildPredictedOrdersMap() {

        Map<Long, OrderData> orders = new HashMap<>();
        Map<Long, Set<OrderData>> orderReplaceGroups = new HashMap<>();

        // Prunes stale local orders first, so an outdated local copy cannot overwrite the book's
        // newer one in putAll.
        filterLocalOrders();

        fillWithValidOrders(orders);

        orders.putAll(localOrdersMap);

        // remove all orders with filtered statuses
        Iterator<OrderData> it = orders.values().iterator();
        while (it.hasNext()) {
            OrderData order = it.next();

            if (FILTERED_STATUSES.contains(order.getStatus()))
                it.remove();
        }
        // Ids referenced by cancel orders; they are removed last, after the replace groups are
        // collapsed.
        Set<Long> cancelled = new HashSet<>();
        for (OrderData order : orders.values()) {
            if (order.isCancel()) {
                // A conditional cancel that is neither active nor CANCEL_SUCCESS does not remove
                // its target.
                if (order.isCancelWithConditions() && !order.getStatus().isActive() && order.getStatus() != OrderStatus.CANCEL_SUCCESS)
                    continue;
                cancelled.add(order.getRefOrderId());
            } else if (order.isReplace()) {
                Set<OrderData> set = orderReplaceGroups.get(order.getRefOrderId());
                if (set == null)
                    orderReplaceGroups.put(order.getRefOrderId(), set = new HashSet<>());
                set.add(order);
            }
        }

        for (Map.Entry<Long, Set<OrderData>> e : orderReplaceGroups.entrySet()) {
            Set<OrderData> replaceGroup = e.getValue();

            // The replaced order may be absent, for example when its status was filtered out
            // above; the group then holds only the replace orders.
            OrderData refOrder = orders.get(e.getKey());
            if (refOrder != null) // can be null
                replaceGroup.add(refOrder);

            // If several members are part of a group, the one visited last in set order supplies
            // the group id and type; if none is, the survivor gets 0 and NONE.
            long orderGroupId = 0;
            OrderGroupType orderGroupType = OrderGroupType.NONE;
            for (OrderData order : replaceGroup) {
                orders.remove(order.getOrderId());
                if (order.partOfGroup()) {
                    orderGroupId = order.getOrderGroupId();
                    orderGroupType = order.getOrderGroupType();
                }
            }

            // Example: an original at time 100 and a replace at time 150 collapse to the replace,
            // stored under its own id, while the original id is removed. The setters change the
            // chosen order object itself.
            OrderData order = getLatestOrder(replaceGroup);
            order.setOrderGroupId(orderGroupId);
            order.setOrderGroupType(orderGroupType);
            orders.put(order.getOrderId(), order);
        }

        for (Long orderId : cancelled) {
            orders.remove(orderId);
        }

        return orders;
    }

    /**
     * Newest by getTime; on equal times the first one visited is kept. It returns null only for an
     * empty set, and every group here holds at least one replace order.
     */
    private static OrderData getLatestOrder(Set<OrderData> replaceGroup) {
        OrderData best = null;
        for (OrderData order : replaceGroup) {
            if (best == null || best.getTime() < order.getTime())
                best = order;
        }
        return best;
    }

    /**
     * Book orders, either valid only or all, overlaid by local orders with the same id, so local
     * copies win.
     */
    private Map<Long, OrderData> buildRealOrdersMap(boolean validOnly) {
        Map<Long, OrderData> orders = new HashMap<>();

        filterLocalOrders();

        if (validOnly)
            fillWithValidOrders(orders);
        else
            fillWithAllOrders(orders);

        for (OrderData order : localOrdersMap.values())
            orders.put(order.getOrderId(), order);

        return orders;
    }

    private Map<Long, VirtualOrder> buildVirtualOrdersMap() {
        Map<Long, VirtualOrder> orders = new HashMap<>();

        fillWithVirtualOrders(orders);

        return orders;
    }

    private void fillWithVirtualOrders(Map<Long, VirtualOrder> orders) {
        if (orderBook == null)
            return;

        orderBook.getVirtualEntities().stream()
            .forEach(entity -> orders.put(entity.getOrderId(), (VirtualOrder) entity));
    }

    private void fillWithValidOrders(Map<Long, OrderData> orders) {
        if (orderBook == null)
            return;

        orderBook.getValidEntities().stream()
            .filter(entity -> entity instanceof OrderData)
            .forEach(entity -> orders.put(entity.getOrderId(), (OrderData) entity));
    }

    private void fillWithAllOrders(Map<Long, OrderData> orders) {
        if (orderBook == null)
            return;

        for (OrderData order : orderBook.getAllOrders())
            orders.put(order.getOrderId(), order);
    }

    /**
     * Matches local and book orders by order-book entity id rather than order id, and drops a
     * local order once the book has the same or a newer version. Example: local version 3 against
     * book version 3 is dropped; local 4 against book 3 is kept.
     */
    private void filterLocalOrders() {
        Map<Long, OrderData> localOrders = new HashMap<>();

        for (OrderData localOrder : localOrdersMap.values()) {
            localOrders.put(localOrder.getOrderBookEntityId(), localOrder);
        }

        for (OrderData order : orderBook.getAllOrders()) {
            OrderData localOrder = localOrders.get(order.getOrderBookEntityId());
            // Remove only local orders whose version is not newer than the order book's one
            if (localOrder != null && localOrder.getVersion() <= order.getVersion()) {
                localOrdersMap.remove(localOrder.getOrderId());
            }
        }
    }

    /**
     * An order counts as cancelled if it is missing from the predicted view or its status there is
     * CANCELED.
     */
    public boolean isOrderCancelled(long orderId) {
        OrderData order = getPredictedOrders().get(orderId);
        return order == null || order.getStatus() == OrderStatus.CANCELED;
    }

    /**
     * Applies markOvernightCancel to every order in the valid view; the caches are not reset
     * afterwards.
     */
    public void markOvernightCancels() {
        for (OrderData order : getValidOrders().values())
            markOvernightCancel(order);
    }

    /**
     * Only cancel orders are marked; the order they reference is looked up in the valid view and
     * may be null.
     */
    private void markOvernightCancel(OrderData order) {
        if (order.isCancel())
            order.markOvernightCancel(getValidOrders().get(order.getRefOrderId()), timingContext);
    }

    /**
     * As in addOrder, the previous status is taken from the merged strategy view before the local
     * copy is stored under its strategy id.
     */
    public OrderStatus addStrategy(OrderStrategy orderStrategy) {
        if (log.debugEnabled())
            log.debug("addStrategy(" + orderStrategy + ")");
        OrderStatus oldStatus = findOldStrategyStatus(orderStrategy);
        localStrategiesMap.put(orderStrategy.getStrategyId(), orderStrategy);
        contentUpdated();
        return oldStatus;
    }

    /**
     * Returns the removed local strategy, or null for a null or unknown id; book strategies are
     * untouched.
     */
    public OrderStrategy removeStrategy(Long strategyId) {
        if (log.debugEnabled())
            log.debug("removeStrategy(" + strategyId + ")");
        if (strategyId == null)
            return null;
        OrderStrategy strategy = localStrategiesMap.remove(strategyId);
        contentUpdated();
        return strategy;
    }

    /**
     * Final status and a close time at or after startOfDay.
     */
    public static boolean isStrategyReportable(OrderStrategy strategy, long startOfDay) {
        return strategy.getStatus().isFinal() && startOfDay <= strategy.getCloseTime();
    }

    /**
     * Only tracks ids; no cache reset is needed because no view reads this set.
     */
    public void addProjectedStrategyOrder(long orderId) {
        if (log.debugEnabled())
            log.debug("addProjectedStrategyOrder(" + orderId + ")");
        projectedStrategyOrders.add(orderId);
    }

    public boolean removeProjectedStrategyOrder(Long orderId) {
        if (log.debugEnabled())
            log.debug("removeProjectedStrategyOrder(" + orderId + ")");
        if (orderId == null)
            return false;
        return projectedStrategyOrders.remove(orderId);
    }

    /**
     * Read-only live view over the set, so it reflects later adds and removes.
     */
    public Set<Long> getProjectedStrategyOrders() {
        return Collections.unmodifiableSet(projectedStrategyOrders);
    }

    /**
     * Resets the caches because the strategy views apply PENDING_CANCEL from this set.
     */
    public void addCancelingStrategy(long strategyId) {
        if (log.debugEnabled())
            log.debug("addCancelingStrategy(" + strategyId + ")");
        cancellingStrategies.add(strategyId);
        contentUpdated();
    }

    public boolean removeCancelingStrategy(long strategyId) {
        if (log.debugEnabled())
            log.debug("removeCancelingStrategy(" + strategyId + ")");
        boolean result = cancellingStrategies.remove(strategyId);
        contentUpdated();
        return result;
    }

    /**
     * True if a cancel was requested here, if the merged view does not hold the strategy, or if
     * the strategy reports it cannot be cancelled.
     */
    public boolean isCanceledStrategy(long strategyId) {
        if (cancellingStrategies.contains(strategyId))
            return true;
        OrderStrategy strategy = getValidOrderStrategies().get(strategyId);
        return strategy == null || !strategy.canBeCancelled();
    }

    // returns unmodifiable map of all order strategies (passed plus local).
    public Map<Long, OrderStrategy> getValidOrderStrategies() {
        if (orderStrategies == null)
            orderStrategies = Collections.unmodifiableMap(buildValidOrderStrategiesMap());
        return orderStrategies;
    }

    /**
     * Book strategies first, overlaid by local ones with the same id; outdated locals are pruned
     * in the same loop, before the overlay, so they are not put back.
     */
    private Map<Long, OrderStrategy> buildValidOrderStrategiesMap() {
        Map<Long, OrderStrategy> strategies = new HashMap<>();
        for (OrderStrategy entity : orderBook.getOrderStrategies()) {
            strategies.put(entity.getStrategyId(), entity);
            removeArchaicLocalStrategy(entity);
        }
        for (OrderStrategy entity : localStrategiesMap.values())
            strategies.put(entity.getStrategyId(), entity);
        // Sets PENDING_CANCEL on the strategy objects in place, which may be instances held by the
        // book.
        markAsCancelling(strategies.values());
        return strategies;
    }

    // returns unmodifiable list of working order strategies (passed plus local).
    public List<OrderStrategy> getWorkingOrderStrategies() {
        if (workingStrategies == null)
            workingStrategies = Collections.unmodifiableList(buildWorkingOrderStrategies());
        return workingStrategies;
    }

    /**
     * Stale locals are pruned before merging, then every remaining local strategy is listed ahead
     * of the book's working strategies whose ids are not local. Local strategies are included
     * whatever their status.
     */
    private List<OrderStrategy> buildWorkingOrderStrategies() {
        List<OrderStrategy> strategies = new ArrayList<>();
        List<OrderStrategy> orderBookWorkingStrategies = orderBook.getWorkingOrderStrategies();
        for (OrderStrategy entity : orderBookWorkingStrategies)
            removeArchaicLocalStrategy(entity);
        strategies.addAll(localStrategiesMap.values());
        for (OrderStrategy entity : orderBookWorkingStrategies) {
            if (!localStrategiesMap.containsKey(entity.getStrategyId()))
                strategies.add(entity);
        }
        markAsCancelling(strategies);
        return strategies;
    }

    /**
     * Drops a local copy once the book's version is the same or newer, and forgets a requested
     * cancel once the book reports a final status for the strategy.
     */
    private void removeArchaicLocalStrategy(OrderStrategy entity) {
        OrderStrategy localStrategy = localStrategiesMap.get(entity.getStrategyId());
        if (localStrategy != null && localStrategy.getVersion() <= entity.getVersion())
            localStrategiesMap.remove(localStrategy.getStrategyId());
        if (entity.getStatus().isFinal())
            cancellingStrategies.remove(entity.getStrategyId());
    }

    /**
     * Switches a strategy to PENDING_CANCEL only if a cancel was requested, it is not already
     * PENDING_CANCEL, and canChangeStrategyStatusTo returns null, which this code takes to mean
     * the change is allowed.
     */
    private void markAsCancelling(Collection<OrderStrategy> strategies) {
        for (OrderStrategy entity : strategies) {
            if (entity.getStatus() != OrderStatus.PENDING_CANCEL &&
                entity.getStatus().canChangeStrategyStatusTo(OrderStatus.PENDING_CANCEL) == null &&
                cancellingStrategies.contains(entity.getStrategyId())) {
                entity.setStatus(OrderStatus.PENDING_CANCEL);
            }
        }
    }
}
