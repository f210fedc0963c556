package com.fenvetro.tos.data;

import com.fenvetro.tos.data.orderbookaccessor.OrderBookAccessor;
import com.fenvetro.tos.data.orderbookaccessor.OrderBookAccessorFactory;
import com.fenvetro.tos.data.orderbookaccessor.OrderBookAccessorProvider;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.IntSet;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Represents the State of user's order book and execution history.
 */
public class OrderBook implements Serializable {
    private static final long serialVersionUID = -5499069741545697471L;

    /**
     * Shared by every empty result, so it must not be changed.
     */
    public static final OrderBook EMPTY = new OrderBook(Collections.emptyList(), null);

    /**
     * Newest time first, then larger order id, then larger execution id. An entity that is not
     * ExecutionData counts as execution id 0.
     */
    private static final Comparator<OrderBookEntity> ORDER_BOOK_COMPARATOR = new Comparator<OrderBookEntity>() {
        @Override
        public int compare(OrderBookEntity e1, OrderBookEntity e2) {
            if (e1.getTime() < e2.getTime()) return 1;
            if (e1.getTime() > e2.getTime()) return -1;
            if (e1.getOrderId() < e2.getOrderId()) return 1;
            if (e1.getOrderId() > e2.getOrderId()) return -1;
            // Larger execution id comes first in the sequence
            long ex_id1 = e1 instanceof ExecutionData ? ((ExecutionData) e1).getExecutionId() : 0;
            long ex_id2 = e2 instanceof ExecutionData ? ((ExecutionData) e2).getExecutionId() : 0;
            if (ex_id1 < ex_id2) return 1;
            if (ex_id1 > ex_id2) return -1;
            return 0;
        }
    };

    public static OrderBook createOrderBook(Collection<? extends OrderBookEntity> entities, TimingContext timingContext) {
        return createOrderBook(entities, null, timingContext);
    }

    /**
     * An empty input returns the shared EMPTY book. Entities with the same entity id collapse to
     * the last one given. Order types are filled before overnight cancels are marked.
     */
    public static OrderBook createOrderBook(Collection<? extends OrderBookEntity> entities,
                                            OrderBookAccessorProvider accessorProvider, TimingContext timingContext) {
        if (entities.isEmpty())
            return EMPTY;
        LongHashMap<OrderBookEntity> all_entities_map = new LongHashMap<>();
        for (OrderBookEntity entity : entities)
            all_entities_map.put(entity.getOrderBookEntityId(), entity);
        fillOrderTypes(all_entities_map);
        return new OrderBook(all_entities_map, entities, accessorProvider, timingContext);
    }

    public void changeAccessor(OrderBookAccessorProvider accessorProvider) {
        Objects.requireNonNull(accessorProvider, "OrderBookAccessorProvider argument to OrderBook.changeAccessor should not be null");
        // A new provider of the same class as the current one is ignored; only a change of class
        // rebuilds the accessor.
        if (!this.accessorProvider.getClass().equals(accessorProvider.getClass())) {
            this.accessorProvider = accessorProvider;
            this.accessor = accessorProvider.getAccessor(entities);
        }
    }

    /**
     * Gives each execution with no order type the type of the OrderData stored under its order id.
     * Executions that already have a type, or whose order is missing or not OrderData, are left as
     * they are. Entities are changed in place.
     */
    private static void fillOrderTypes(LongHashMap<OrderBookEntity> entities) {
        for (OrderBookEntity entity : entities.values()) {
            if (!(entity instanceof ExecutionData))
                continue;
            ExecutionData execution = (ExecutionData) entity;
            if (execution.getOrderType() != null) // already filled
                continue;
            OrderBookEntity order = entities.get(execution.getOrderId());
            if (order instanceof OrderData)
                execution.setOrderType(((OrderData) order).getType());
        }
    }

    private final OrderBookEntity[] entities; // sorted by time desc
    private OrderBookAccessor accessor;
    private OrderBookAccessorProvider accessorProvider;

    private OrderBook(Collection<? extends OrderBookEntity> entities, OrderBookAccessorProvider accessorProvider) {
        this.entities = entities.toArray(new OrderBookEntity[entities.size()]);
        Arrays.sort(this.entities, ORDER_BOOK_COMPARATOR);
        // A null provider falls back to DEFAULT, so accessorProvider is never null after
        // construction.
        this.accessorProvider = accessorProvider == null ? OrderBookAccessorFactory.DEFAULT : accessorProvider;
        this.accessor = this.accessorProvider.getAccessor(this.entities);
    }

    private OrderBook(LongMap<OrderBookEntity> all_entities_map, Collection<? extends OrderBookEntity> updated_entities,
                      OrderBookAccessorProvider accessorProvider, TimingContext timingContext) {
        this(markOvernigthCancels(all_entities_map, updated_entities, timingContext), accessorProvider);
    }

    /**
     * Only cancels in the update are checked, but the cancelled order is looked up in the full
     * map. A cancel that arrives alone can therefore mark an order carried over from the previous
     * book. The marked order is changed in place.
     */
    private static Collection<OrderBookEntity> markOvernigthCancels(LongMap<OrderBookEntity> all_entities_map,
                                                                    Collection<? extends OrderBookEntity> updated_entities, TimingContext timingContext)
    {
        for (Object entity : updated_entities) {
            if (!(entity instanceof OrderData))
                continue;
            OrderData order = (OrderData) entity;
            if (!order.isCancel())
                continue;
            Object canceled = all_entities_map.get(order.getRefOrderId());
            if (canceled instanceof OrderData)
                order.markOvernightCancel((OrderData) canceled, timingContext);
        }
        return all_entities_map.values(); // re-collect, it can be larger, if canceled was not provided in updated_entities
    }

    /**
     * Does order book have no data? (No orders, executions, etc)
     *
     * @return is order book empty
     */
    public boolean isEmpty() {
        return entities.length == 0;
    }

    /**
     * Return the number of entities in order book.
     *
     * @return number of entities in order book
     */
    public int size() {
        return entities.length;
    }

    /**
     * Looks up order by its id (execution, order, etc)
     *
     * @param order_id - order id
     * @return order if found, null otherwise
     */
    public OrderData getOrder(long order_id) {
        return accessor.getOrder(order_id);
    }

    /**
     * @return working replacing orders, latest are first
     */
    public List<OrderData> getWorkingReplacingOrders(long orderId) {
        return getWorkingReplacingOrders(orderId, getAllOrders());
    }

    /**
     * @return working replacing orders, latest are first
     */
    public static List<OrderData> getWorkingReplacingOrders(long orderId, Collection<OrderData>... sourceOrders) {
        checkOrderId(orderId);
        List<OrderData> result = new ArrayList<>();
        LongSet addedOrdersId = new LongHashSet();
        for (Collection<OrderData> orders : sourceOrders) {
            for (OrderData order : orders) {
                // Duplicates are skipped by order id, so the first occurrence across the sources
                // wins. "Latest first" holds only if the sources are ordered that way.
                if (order.isReplacingOrderId(orderId) && !order.isFinal() && !addedOrdersId.contains(order.getOrderId())) {
                    result.add(order);
                    addedOrdersId.add(order.getOrderId());
                }
            }
        }
        addedOrdersId.clear();
        return result;
    }

    /**
     * @return working orders triggered by order with provided id, latest are first
     */
    public List<OrderData> getWorkingOrdersTriggeredBy(long triggerOrderId) {
        return getWorkingOrdersTriggeredBy(triggerOrderId, getAllOrders());
    }

    /**
     * @return working orders triggered by order with provided id, latest are first
     */
    public static List<OrderData> getWorkingOrdersTriggeredBy(long triggerOrderId, Collection<OrderData>... sourceOrders) {
        checkOrderId(triggerOrderId);
        OrderData workingReplaceOrder = null;
        // The break leaves only the inner loop, so a match in a later source replaces one found in
        // an earlier source.
        for (Collection<OrderData> orders : sourceOrders) {
            for (OrderData order : orders) {
                if (order.isReplacingOrderId(triggerOrderId) && !order.isFinal()) {
                    workingReplaceOrder = order;
                    break;
                }
            }
        }
        if (workingReplaceOrder == null) {
            return Collections.emptyList();
        }
        LongSet addedOrdersId = new LongHashSet();
        List<OrderData> result = new ArrayList<>();
        for (Collection<OrderData> orders : sourceOrders) {
            for (OrderData order : orders) {
                // Matches orders triggered by the working replace order's id, not by
                // triggerOrderId itself.
                if (order.getTriggerOrderId() == workingReplaceOrder.getOrderId() && !order.isFinal() &&
                        !addedOrdersId.contains(order.getOrderId())) {
                    result.add(order);
                    addedOrdersId.add(order.getOrderId());
                }
            }
        }
        addedOrdersId.clear();
        return result;
    }

    /**
     * @param order_id - order id to check
     * @return if there is a plain working Cancel for order with order_id
     */
    public boolean hasPlainWorkingCancelFor(long order_id) {
        return hasPlainWorkingCancelFor(order_id, getAllOrders());
    }

    /**
     * @param order_id - order id to check
     * @return if there is a plain working Cancel for order with order_id
     */
    public static boolean hasPlainWorkingCancelFor(long order_id, Collection<OrderData>... sourceOrders) {
        checkOrderId(order_id);
        for (Collection<OrderData> orders : sourceOrders) {
            for (OrderData order : orders) {
                if (order.hasPlainWorkingCancelFor(order_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Deprecated
    public boolean hasActiveOrDoneCancelFor(long order_id) {
        checkOrderId(order_id);
        for (OrderData order : getAllOrders())
            if (order.isCancel() && order.getRefOrderId() == order_id
                    && (order.getStatus().isActive() || order.getStatus() == OrderStatus.CANCEL_SUCCESS))
                return true;
        return false;
    }

    /**
     * @param order_id - order id to check
     * @return if there is an active or successful Cancel, or a non-rejected native Replace, for order with order_id
     */
    public boolean hasCancelOrReplaceFor(long order_id) {
        checkOrderId(order_id);
        // && binds tighter than ||, so this tests two alternatives: an active or successful cancel
        // referring to the order, or a non-rejected native replace of it.
        for (OrderData order : getAllOrders())
            if (order.isCancel() && order.getRefOrderId() == order_id
                    && (order.getStatus().isActive() || order.getStatus() == OrderStatus.CANCEL_SUCCESS)
                    || order.isNativeReplace() && order.getReplaceOrderId() == order_id && order.getStatus() != OrderStatus.REJECTED)
                return true;
        return false;
    }

    public boolean hasWorkingOrderTriggeredBy(long order_id) {
        checkOrderId(order_id);
        // Unlike getWorkingOrdersTriggeredBy, this matches the given id directly as the trigger
        // id.
        for (OrderData order : getAllOrders())
            if (!order.isFinal() && order.getTriggerOrderId() == order_id)
                return true;
        return false;
    }

    /**
     * @return all entities in order book which are valid
     */
    public List<OrderBookEntity> getValidEntities() {
        return accessor.getValidEntities();
    }

    /**
     * @return all entities in order book which are hidden
     */
    public List<OrderBookEntity> getHiddenEntities() {
        return accessor.getHiddenEntities();
    }

    /**
     * @return all virtual entities in order book
     */
    public List<OrderBookEntity> getVirtualEntities() {
        return accessor.getVirtualEntities();
    }

    /**
     * @return working orders
     */
    public List<OrderData> getWorkingOrders() {
        return accessor.getWorkingOrders();
    }

    /**
     * @return filled executions
     */
    public List<ExecutionData> getFilledExecutions() {
        return accessor.getFilledExecutions();
    }

    /**
     * @return all executions
     */
    public List<ExecutionData> getExecutions() {
        return accessor.getExecutions();
    }

    /**
     * @return all order strategies
     */
    public List<OrderStrategy> getOrderStrategies() {
        return accessor.getOrderStrategies();
    }

    /**
     * @return working order strategies
     */
    public List<OrderStrategy> getWorkingOrderStrategies() {
        return accessor.getWorkingOrderStrategies();
    }

    /**
     * Tells if a trade strategy is working, i.e. if it is not in a final state
     *
     * @param strategy Trading entity to be tested
     * @return true if a trade strategy is not in a final state
     */
    public static boolean isWorking(TradingEntity strategy) {
        // A null status throws NullPointerException.
        return !strategy.getStatus().isFinal();
    }

    /**
     * Returns canceled orders
     *
     * @return canceled orders list
     */
    public List<OrderData> getCancelledOrders() {
        return accessor.getCancelledOrders();
    }


    /**
     * Returns all working trailing stop orders
     *
     * @return working trailing stop orders list
     */
    public List<OrderData> getWorkingTrailStopOrders() {
        return accessor.getWorkingTrailStopOrders();

    }


    public OrderData getOrderByExternalId(long extId) {
        // Linear scan that returns the first match in getAllOrders order, or null.
        for (OrderData order : getAllOrders())
            if (order.getExternalOrderId() == extId)
                return order;
        return null;
    }

    /**
     * @return all orders present in the book
     */
    public List<OrderData> getAllOrders() {
        return accessor.getAllOrders();
    }

    /**
     * Groups the orders still in effect by underlying symbol. The input list is only read.
     */
    public static Map<String, List<OrderData>> createPositionOrders(List<OrderData> orders, boolean isResulting, String symbolFilter) {
        // Select orders with legs and working quantity, then drop those that are
        // canceled, replaced or depend on canceled ones
        IndexedSet<Long, OrderData> ordersById = new IndexedSet<>(OrderData.ID_INDEXER);
        IndexedSet<Long, OrderData> canceledOrders = new IndexedSet<>(OrderData.ID_INDEXER);
        Set<Long> canceledGroups = new HashSet<>();

        Set<Long> completeNgOmsOrderIds = orders.stream()
            .filter(OrderData::isNgOms)
            .filter(order -> order.getStatus().isNgOMSComplete())
            .map(OrderData::getOrderId)
            .collect(Collectors.toSet());
        // Order id 0 counts as complete, so an NgOms order with no trigger (trigger id 0) is not
        // filtered.
        completeNgOmsOrderIds.add(0L);

        for (OrderData order : orders) {
            // NgOms orders are filtered while their trigger order is not complete, other orders
            // while pending validation. Filtered orders are kept only in resulting mode.
            boolean isFilteredOrder = order.isNgOms()
                ? !completeNgOmsOrderIds.contains(order.getTriggerOrderId())
                : order.isPendingValidation();

            // Orders with no legs or no working quantity are always skipped, even in resulting
            // mode.
            if (order.getLegsCount() == 0 || order.getWorkingQuantity() == 0.0 || (isFilteredOrder && !isResulting))
                continue;
            ordersById.add(order);
        }
        // Find cancels
        for (OrderData order : orders) {
            // Precedence is (isCancel && isResulting) || isActiveCancel, so in resulting mode any
            // cancel counts, otherwise only active cancels.
            if (order.isCancel() && isResulting || isActiveCancel(order)) {
                OrderData canceled = ordersById.removeKey(order.getRefOrderId());
                if (canceled != null) {
                    canceledOrders.add(canceled);
                    if (canceled.isOCO())
                        canceledGroups.add(canceled.getOrderGroupId());
                }
            }
        }

        // one of the orders in OCO has been canceled
        for (OrderData order : orders) {
            // Once any member of an OCO group is cancelled, every other member of that group still
            // in ordersById is treated as cancelled as well.
            if (ordersById.containsValue(order) && order.isOCO() && canceledGroups.contains(order.getOrderGroupId())) {
                ordersById.remove(order);
                canceledOrders.add(order);
            }
        }

        // triggering order is canceled
        boolean changes;
        // Repeat until a pass changes nothing, so trigger chains resolve whatever the list order.
        // If A triggers B, B triggers C and C comes before B in the list, the first pass removes B
        // and the second removes C.
        do {
            changes = false;
            for (OrderData order : orders)
                if (ordersById.containsValue(order) && order.getTriggerOrderId() != 0 && canceledOrders.containsKey(order.getTriggerOrderId())) {
                    ordersById.remove(order);
                    canceledOrders.add(order);
                    changes = true;
                }
        } while (changes);

        // Find replaces
        Map<Long, OrderData> ordersByRefId = new HashMap<>();

        // An active replace removes the order it replaces. When several active replaces share one
        // ref id, only the one with the latest time stays; on equal times the one met first stays.
        // A replace already dropped from ordersById is ignored.
        for (OrderData order : orders)
            if (order.isReplace() && order.getStatus().isActive()) {
                long refId = order.getRefOrderId();
                ordersById.removeKey(refId);
                if (ordersById.containsKey(order.getOrderId())) {
                    OrderData latest = ordersByRefId.get(refId);
                    if (latest == null || !ordersById.containsKey(latest.getOrderId()) || latest.getTime() < order.getTime()) {
                        ordersByRefId.put(refId, order);
                        if (latest != null) {
                            ordersById.removeKey(latest.getOrderId());
                        }
                    } else {
                        ordersById.removeKey(order.getOrderId());
                    }
                }
            }

        Map<String, List<OrderData>> positionOrders = new HashMap<>();

        for (OrderData order : orders) {
            if (ordersById.containsValue(order)) {
                // A futures spread is filed under the underlying of each leg, so it can appear in
                // several lists, or twice in one list when two legs share an underlying.
                if (order.getSpread().isFutures()) {
                    for (OrderLeg leg : order.getLegs()) {
                        addOrder(positionOrders, leg.getInstrument().getUnderlyingSymbol(), symbolFilter, order);
                    }
                } else {
                    addOrder(positionOrders, order.getUnderlyingSymbol(), symbolFilter, order);
                }
            }
        }

        return positionOrders;
    }

    private static void addOrder(Map<String, List<OrderData>> position_orders, String chain, String chain_filter, OrderData order) {
        // A null filter accepts every symbol.
        if (chain_filter != null && !chain_filter.equals(chain))
            return;
        List<OrderData> list = position_orders.get(chain);
        if (list == null)
            position_orders.put(chain, list = new ArrayList<>());
        list.add(order);
    }

    private static boolean isActiveCancel(OrderData order) { return order.isCancel() && order.getStatus().isActive(); }

    /**
     * Returns marginable orders for the given symbol
     *
     * @return list of marginable orders
     */
    public List<OrderData> getMarginableOrders(String instrument) {
        return accessor.getMarginableOrders(instrument);
    }

    /**
     * Returns all marginable orders
     *
     * @return list of marginable orders.
     */
    public List<OrderData> getAllMarginableOrders() {
        return accessor.getAllMarginableOrders();
    }

    /**
     * Returns true if there is a working order for the specified instrument id in this order book.
     */
    public boolean hasWorkingOrder(int instrumentId) {
        return getWorkingInstrumentIds().contains(instrumentId);
    }

    /**
     * Looks up a virtual order by its id
     *
     * @param orderId an order id
     * @return VirtualOrder if found, null otherwise.
     */
    public VirtualOrder getVirtualOrder(long orderId) {
        return accessor.getVirtualOrder(orderId);
    }

    /**
     * Returns a set of instrument ids of working orders in this book.
     */
    public IntSet getWorkingInstrumentIds() {
        return accessor.getWorkingInstrumentIds();
    }

    public OrderBook getUpdatedOrderBook(List<? extends OrderBookEntity> order_book_update, TimingContext timingContext) {
        return order_book_update.isEmpty() ? this :
                this.entities.length == 0 ? createOrderBook(order_book_update, timingContext) :
                        getUpdatedOrderBookInternal(order_book_update, timingContext);
    }

    public OrderBook getUpdatedOrderBook(OrderBook order_book_update, TimingContext timingContext) {
        return order_book_update == null ? this :
                this.entities.length == 0 ? order_book_update :
                order_book_update.entities.length == 0 ? this :
                getUpdatedOrderBookInternal(Arrays.asList(order_book_update.entities), timingContext);
    }

    /**
     * Update entities replace existing ones with the same entity id. Only the update's cancels are
     * checked for overnight marking, and this book's accessor provider is carried over.
     */
    protected OrderBook getUpdatedOrderBookInternal(List<? extends OrderBookEntity> order_book_update, TimingContext timingContext) {
        LongMap<OrderBookEntity> updated = new LongHashMap<>();
        for (int i = 0; i < entities.length; i++)
            updated.put(entities[i].getOrderBookEntityId(), entities[i]);
        for (int i = 0, n = order_book_update.size(); i < n; i++) {
            OrderBookEntity entity = order_book_update.get(i);
            updated.put(entity.getOrderBookEntityId(), entity);
        }
        return new OrderBook(updated, order_book_update, accessorProvider, timingContext);
    }

    /**
     * Creates new orderbook with entities with versions greater than known_version
     */
    public OrderBook createDiff(int known_version) {
        List<OrderBookEntity> result = findUpdatedEntries(known_version);
        // No newer entities gives EMPTY, and all of them gives this book. Otherwise the new book
        // is built straight from the already sorted subset, skipping order type filling and
        // overnight cancel marking.
        return result == null ? EMPTY :
               result.size() == entities.length ? this :
               new OrderBook(result, accessorProvider);
    }

    /**
     * Returns null rather than an empty list when nothing is newer than known_version.
     */
    protected List<OrderBookEntity> findUpdatedEntries(int known_version) {
        List<OrderBookEntity> result = null;
        for (int i = 0; i < entities.length; i++)
            if (entities[i].getVersion() > known_version) {
                if (result == null)
                    result = new ArrayList<>();
                result.add(entities[i]);
            }
        return result;
    }

    /**
     * @return all given entities combined into one list, sorted by time desc
     */
    public static List<OrderBookEntity> combineAndSortEntities(List<OrderBookEntity>... entities) {
        // Builds a new list, so the argument lists are not reordered.
        List<OrderBookEntity> sortedEntities = combineEntities(entities);
        sortedEntities.sort(ORDER_BOOK_COMPARATOR);
        return sortedEntities;
    }

    public static List<OrderBookEntity> combineEntities(List<OrderBookEntity>... entities) {
        List<OrderBookEntity> combinedEntities = new ArrayList<>();
        for (List<OrderBookEntity> e : entities)
            combinedEntities.addAll(e);
        return combinedEntities;
    }

    @Override
    public String toString() { return "OB[" + entities.length + "]"; }

    private static void checkOrderId(long order_id) {
        // Id 0 stands for no order, as the trigger id checks against 0 show, so it is rejected as
        // a lookup key.
        if (order_id == 0)
            throw new IllegalArgumentException("order_id is undefined");
    }

}
