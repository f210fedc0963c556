/*
 * Gives read-only, categorized views over one fixed array of order book entities, each view built
 * on first request and then cached. Every getter checks its transient field and, when it is null,
 * calls the matching create method and returns the result. The create methods take the array as a
 * parameter, so subclasses can feed them a different array from an overridden getter. Because the
 * caches are transient, a deserialized accessor starts with all of them null and rebuilds each one
 * on demand. Some views build on others: hidden checks use the order map, and working strategies,
 * position orders and trail stops use other cached lists.
 */
package com.fenvetro.tos.data.orderbookaccessor;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.VirtualOrder;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntSet;
import com.fenvetro.util.LongHashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DefaultOrderBookAccessor implements OrderBookAccessor, Serializable {
    private static final long serialVersionUID = -5495069441585696472L;
    /**
     * Stored by reference as passed in; every view is derived from it and nothing here writes to
     * it.
     */
    final
    OrderBookEntity[] entities;

    // Lazily computed fields, not serialized
    transient
    List<OrderBookEntity> validEntities;
    transient
    List<OrderBookEntity> hiddenEntities;
    transient
    List<OrderBookEntity> virtualEntities;
    transient
    List<OrderData> working_orders;
    transient
    List<OrderData> all_orders;
    transient
    List<ExecutionData> filled_executions;
    transient
    List<ExecutionData> executions;
    transient
    List<OrderData> cancelled_orders;
    transient
    Map<String, List<OrderData>> position_orders;
    transient
    List<OrderStrategy> order_strategies;
    transient
    List<OrderStrategy> working_strategies;
    /**
     * Indexes only OrderData entities by order id, so executions and strategies are never returned
     * by getOrder.
     */
    transient
    LongHashMap<OrderData> orders_map;
    transient
    LongHashMap<VirtualOrder> virtualOrdersMap;
    transient
    IntSet workingInstrumentId;
    transient
    List<OrderData> workingTrailStopOrders;

    DefaultOrderBookAccessor(OrderBookEntity[] entities) {
        this.entities = entities;
    }

    /**
     * Builds the map from the whole base array on first call; an id with no matching order entity
     * yields null.
     */
    public OrderData getOrder(long order_id) {
        if (orders_map == null)
            createOrdersMap(entities);

        return orders_map.get(order_id);
    }

    void createOrdersMap(OrderBookEntity[] entities) {
        LongHashMap<OrderData> map = new LongHashMap<OrderData>();
        for (int i = 0; i < entities.length; i++) {
            if (entities[i] instanceof OrderData) 
                map.put(entities[i].getOrderId(), (OrderData) entities[i]);
        }
        orders_map = map;
    }

    /**
     * Orders are hidden when their type is CONVERSION. Executions are hidden when their parent
     * order, found by id through getOrder, is an allocation master or a conversion. Any other
     * entity, such as a strategy, is never hidden.
     */
    boolean isHiddenEntity(OrderBookEntity entity) {
        if (entity instanceof OrderData) {
            OrderData order = (OrderData) entity;
            return order.getType() == OrderType.CONVERSION;
        } else if (entity instanceof ExecutionData) {
            ExecutionData exec = (ExecutionData) entity;

            OrderData order = getOrder(exec.getOrderId());
            // An execution whose order is not in this book stays visible.
            if (order == null)
                return false;

            return OrderData.isAllocationMasterOrder(order) || order.getType() == OrderType.CONVERSION;
        }

        return false;
    }

    /**
     * Puts each entity into exactly one of the two lists in a single pass, so both caches are
     * filled together whichever getter asks first. INVALID entities go into neither list.
     */
    void createValidAndHiddenEntities(OrderBookEntity[] entities) {
        List<OrderBookEntity> validEntities = new ArrayList<OrderBookEntity>();
        List<OrderBookEntity> hiddenEntities = new ArrayList<OrderBookEntity>();
        for (OrderBookEntity entity : entities) {
            if (entity.getOrderBookCategory() == OrderBookCategory.INVALID)
                continue; // skip INVALID entities

            if (isHiddenEntity(entity))
                hiddenEntities.add(entity);
            else
                validEntities.add(entity);
        }
        // Both lists are published as unmodifiable views, so callers sharing the cached list
        // cannot change it through them.
        validEntities = Collections.unmodifiableList(validEntities);
        hiddenEntities = Collections.unmodifiableList(hiddenEntities);
        this.validEntities = validEntities;
        this.hiddenEntities = hiddenEntities;
    }

    public List<OrderBookEntity> getValidEntities() {
        if (validEntities == null)
            createValidAndHiddenEntities(entities);
        return validEntities;
    }

    public List<OrderBookEntity> getHiddenEntities() {
        if (hiddenEntities == null)
            createValidAndHiddenEntities(entities);
        return hiddenEntities;
    }

    /**
     * The base accessor has no virtual entities, but the empty list is still assigned so the
     * getter's null check does not rerun this.
     */
    void createVirtualEntities(OrderBookEntity[] entities) {
        virtualEntities = Collections.emptyList();
    }

    @Override
    public List<OrderBookEntity> getVirtualEntities() {
        if (virtualEntities == null) {
            createVirtualEntities(entities);
        }
        return virtualEntities;
    }

    /**
     * Keeps OrderData whose category counts as working; callers in subclasses may pass a different
     * array than the base one.
     */
    void createWorkingOrders(OrderBookEntity[] entities) {
        List<OrderData> working_orders = new ArrayList<OrderData>();
        for (OrderBookEntity entity : entities) {
            if ((entity instanceof OrderData) && (((OrderData) entity).isWorkingOrderBookCategory()))
                working_orders.add((OrderData) entity);
        }
        working_orders = Collections.unmodifiableList(working_orders);
        this.working_orders = working_orders;
    }

    public List<OrderData> getWorkingOrders() {
        if (working_orders == null)
            createWorkingOrders(entities);
        return working_orders;
    }

    /**
     * Relies on every non-hidden FILLED entity being an ExecutionData, since each one is cast
     * without a type check.
     */
    void createFilledExecutions(OrderBookEntity[] entities) {
        List<ExecutionData> filled_executions = new ArrayList<ExecutionData>();
        for (int i = 0; i < entities.length; i++) {
            if ((entities[i].getOrderBookCategory() == OrderBookCategory.FILLED) && !isHiddenEntity(entities[i]))
                filled_executions.add((ExecutionData) entities[i]);
        }
        filled_executions = Collections.unmodifiableList(filled_executions);
        this.filled_executions = filled_executions;
    }

    /**
     * Unlike getFilledExecutions, this keeps every execution, hidden or not and in any category.
     */
    void createExecutions(OrderBookEntity[] entities) {
        List<ExecutionData> executions = new ArrayList<ExecutionData>();
        for (OrderBookEntity entity : entities) {
            if (entity instanceof ExecutionData)
                executions.add((ExecutionData) entity);
        }
        executions = Collections.unmodifiableList(executions);
        this.executions = executions;
    }

    void createOrderStrategies(OrderBookEntity[] entities) {
        List<OrderStrategy> order_strategies = new ArrayList<OrderStrategy>();
        for (OrderBookEntity entity : entities) {
            if (entity instanceof OrderStrategy)
                order_strategies.add((OrderStrategy) entity);
        }
        order_strategies = Collections.unmodifiableList(order_strategies);
        this.order_strategies = order_strategies;

    }

    public List<ExecutionData> getFilledExecutions() {
        if (filled_executions == null)
            createFilledExecutions(entities);
        return filled_executions;
    }

    public List<ExecutionData> getExecutions() {
        if (executions == null)
            createExecutions(entities);
        return executions;
    }

    public List<OrderStrategy> getOrderStrategies() {
        if (order_strategies == null)
            createOrderStrategies(entities);
        return order_strategies;
    }

    public List<OrderStrategy> getWorkingOrderStrategies() {
        if (working_strategies == null)
            createWorkingOrderStrategies();
        return working_strategies;
    }

    /**
     * Reads through getOrderStrategies, so the strategy cache is built first if needed, and keeps
     * those OrderBook.isWorking accepts.
     */
    void createWorkingOrderStrategies() {
        List<OrderStrategy> working_strategies = new ArrayList<OrderStrategy>();
        for (OrderStrategy strategy : getOrderStrategies()) {
            if (OrderBook.isWorking(strategy))
                working_strategies.add(strategy);
        }
        working_strategies = Collections.unmodifiableList(working_strategies);
        this.working_strategies = working_strategies;
    }

    /**
     * An entity needs both the CANCELLED category and the OrderData type; cancelled executions or
     * strategies are left out.
     */
    void createCancelledOrders(OrderBookEntity[] entities) {
           List<OrderData> cancelled_orders = new ArrayList<OrderData>();
           for (OrderBookEntity entity : entities) {
            if (entity.getOrderBookCategory() == OrderBookCategory.CANCELLED)
                if (entity instanceof OrderData)
                    cancelled_orders.add((OrderData) entity);
           }
           cancelled_orders = Collections.unmodifiableList(cancelled_orders);
           this.cancelled_orders = cancelled_orders;
    }

    public List<OrderData> getCancelledOrders() {
        if (cancelled_orders == null) {
            createCancelledOrders(entities);
        }
        return cancelled_orders;
    }

    public List<OrderData> getAllOrders() {
        if (all_orders == null) {
            createAllOrders(entities);
        }
        return all_orders;
    }

    void createAllOrders(OrderBookEntity[] entities) {
        List<OrderData> all_orders = new ArrayList<OrderData>();
        for (OrderBookEntity entity : entities) {
            if (entity instanceof OrderData)
                all_orders.add((OrderData) entity);
        }
        all_orders = Collections.unmodifiableList(all_orders);
        this.all_orders = all_orders;
    }

    void createPositionOrders(OrderBookEntity[] entities) {
        // For an empty book, the shared empty map is not mutable, so getMarginableOrders then
        // always returns an empty list.
        if (entities.length == 0) {
            // No need to create orders map, but must assign something or answer with each getMarginableOrders call
            // will be re-calculated everytime
            position_orders = Collections.<String, List<OrderData>>emptyMap();
            return;
        }
        // Built from getAllOrders, not the array parameter, so with the shown subclasses it holds
        // only the base array's orders and none of the virtual ones.
        position_orders = OrderBook.createPositionOrders(getAllOrders(), false, null);
    }

    @Override
    public List<OrderData> getMarginableOrders(String symbol) {
        // A null symbol fails at once, even before the map is built; a symbol with no orders gets
        // an empty list instead of null.
        if (symbol == null)
            throw new NullPointerException();
        if (position_orders == null)
            createPositionOrders(entities);

        List<OrderData> result = position_orders.get(symbol);
        return result == null ? Collections.<OrderData>emptyList() : result;
    }

    @Override
    public List<OrderData> getAllMarginableOrders() {
        if (position_orders == null) {
            createPositionOrders(entities);
        }
        // A new mutable list on every call, concatenating the per-symbol lists in the map's
        // iteration order.
        List<OrderData> result = new ArrayList<>();
        for (List<OrderData> orderDataList : position_orders.values()) {
            result.addAll(orderDataList);
        }
        return result;
    }

    /**
     * Collects the instrument id of each leg of each working order with a non-zero working
     * quantity; the set drops repeats. Example: a working order with quantity 3 on legs for
     * instruments 5 and 7, plus one with quantity 0 on instrument 9, gives {5, 7}.
     */
    void createWorkingBalanceKeys(OrderBookEntity[] entities) {
        IntSet workingInstrumentId = new IntHashSet();
        for (int i = 0; i < entities.length; i++) {
            OrderBookEntity entity = entities[i];
            if (entity instanceof OrderData && ((OrderData) entity).isWorkingOrderBookCategory()) {
                OrderData order = (OrderData) entity;
                final double qty = order.getWorkingQuantity();
                // Only orders with a non-zero working quantity are taken
                if (qty != 0d) {
                    for (int j = 0; j < order.getLegsCount(); j++) {
                        int instrument_id = order.getLeg(j).getInstrumentId();
                        workingInstrumentId.add(instrument_id);
                    }
                }
            }

        }
        this.workingInstrumentId = workingInstrumentId;
    }

    /**
     * Makes sure the virtual list exists first, then indexes it by order id; in the base accessor
     * the map stays empty.
     */
    void createVirtualOrdersMap(OrderBookEntity[] entities){
        LongHashMap<VirtualOrder> virtualMap = new LongHashMap<VirtualOrder>();
        if (virtualEntities == null)
            createVirtualEntities(entities);

        // Each virtual entity is cast to VirtualOrder, so createVirtualEntities overrides must
        // only produce VirtualOrder instances.
        virtualEntities.stream().forEach(entity ->
            virtualMap.put(entity.getOrderId(), (VirtualOrder) entity)
        );
        this.virtualOrdersMap = virtualMap;
    }

    @Override
    public VirtualOrder getVirtualOrder(long orderId) {
        if (virtualOrdersMap == null)
            createVirtualOrdersMap(entities);
        return virtualOrdersMap.get(orderId);
    }

    public IntSet getWorkingInstrumentIds() {
        if (workingInstrumentId == null)
            createWorkingBalanceKeys(entities);
        return workingInstrumentId;
    }

    @Override
    public List<OrderData> getWorkingTrailStopOrders() {
        if (workingTrailStopOrders == null) {
            // Goes through getWorkingOrders, so a subclass override of that getter also changes
            // which orders are scanned here.
            createWorkingTrailStopOrders(getWorkingOrders());
        }
        return workingTrailStopOrders;
    }

    void createWorkingTrailStopOrders(List<OrderData> workingOrders) {
        workingTrailStopOrders = Collections.unmodifiableList(
                workingOrders.stream()
                        .filter(order -> order.getType().isTrailStop())
                        .filter(order -> order.getOrderId() != 0L)
                        .collect(Collectors.toList()));
    }

}
