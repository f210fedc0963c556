package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

/**
 * Searching order groups logically marked by the {@link OrderGroupMarker}.
 */
@NotThreadSafe
public class OrderGroupMarkerSearch {
    /**
     * A list of orders to search the marker for
     */
    private final Collection<? extends OrderData> orders;

    /**
     * Trigger id to order group id to a set of orders
     */
    private Map<Long,
            Map<Long, Set<OrderData>>> triggerIdsToOrderGroups;
    /**
     * This order group contains all the orders with no trigger.
     * Must be only one order group.
     */
    private Map<Long, Set<OrderData>> ordersWithNoTrigger;

    /**
     * The collection is kept by reference, and the maps are built from it on the first query only.
     * Orders added or removed after that are not seen.
     */
    public OrderGroupMarkerSearch(Collection<? extends OrderData> orders) {
        this.orders = orders;
    }

    /**
     * <p>
     * There must be the following:
     * <li>exactly one group of orders with triggerOrderId == null </li>
     * <li>in case you don't see a trigger order, exactly one order ID with orderGroupId == null and with no groups with orderGroupId != null</li>
     * <li>in case you have exactly one trigger order, it is referenced by the order group with triggerOrderId == null</li>
     * <li>in case you have exactly one trigger order: the order groups referencing the trigger order are marked with orderGroupIds</li>
     * <li>in case you have multiple trigger orders: each order group with an existing orderGroupID is referenced by exactly one trigger order</li>
     * <li>in case you have multiple trigger orders: each trigger order (order group) is referenced by exactly one order and contains exactly one order (trigger order)</li>
     *
     * @throws IllegalArgumentException if the orders aren't valid
     */
    public void validate() {
        validateNonEmptyOrders();
        initializeTriggerStructures();

        // Every later branch reads the first entry of ordersWithNoTrigger through
        // iterator().next(). This check runs first so that read never meets an empty map.
        validateNonEmptyOrdersWithNoTrigger();
        if (hasNoTriggers()) {
            validateExactlyOneNoTriggerGroup();
        } else if (hasSingleTrigger()) {
            validateExactlyOneNoTriggerGroup();
            validateTriggerMustBeTheOnlyWithUndefinedTriggerId();
            validateCorrespondingTriggerIds();
            // The count limit and defined group ids are required only when the trigger fires more
            // than one group. A single triggered group may keep group id 0.
            if (getTriggeredOrderGroups().size() > 1) {
                validateNotMoreThan3Groups();
                validateOrderGroupIdsMustBeDefined();
            }
        } else if (hasMultipleTriggers()) {
            validateMultipleTriggers();
        }
    }

    Map<Long, Map<Long, Set<OrderData>>> getTriggerIdsToOrderGroups() {
        initializeTriggerStructures();
        return triggerIdsToOrderGroups;
    }

    Map<Long, Set<OrderData>> getOrdersWithNoTrigger() {
        initializeTriggerStructures();
        return ordersWithNoTrigger;
    }

    Map<Long, Set<OrderData>> getTriggeredOrderGroups() {
        initializeTriggerStructures();
        // Precondition: at least one trigger, or next() throws NoSuchElementException. It is meant
        // for the single-trigger case. With several triggers it returns whichever entry the
        // HashMap yields first.
        return triggerIdsToOrderGroups.entrySet().iterator().next().getValue();
    }

    boolean hasNoTriggers() {
        initializeTriggerStructures();
        return triggerIdsToOrderGroups.isEmpty();
    }

    boolean hasSingleTrigger() {
        initializeTriggerStructures();
        return triggerIdsToOrderGroups.size() == 1;
    }

    boolean hasMultipleTriggers() {
        initializeTriggerStructures();
        return triggerIdsToOrderGroups.size() > 1;
    }

    // validators

    private void validateNonEmptyOrders() {
        if (orders.isEmpty()) {
            throw new IllegalArgumentException("Undefined OrderGroupMarker: no orders specifyed");
        }
    }

    private void validateNonEmptyOrdersWithNoTrigger() {
        if (ordersWithNoTrigger.isEmpty()) {
            throw new IllegalArgumentException("Undefined OrderGroupMarker: there always must be an order with undefined triggeredOrderId");
        }
    }

    void validateExactlyOneNoTriggerGroup() {
        if (ordersWithNoTrigger.size() != 1) {
            throw new IllegalArgumentException("Undefined OrderGroupMarker: multiple groups of orders are allowed only in case of multiple triggers");
        }
    }

    void validateTriggerMustBeTheOnlyWithUndefinedTriggerId() {
        Map.Entry<Long, Set<OrderData>> orderGroup = ordersWithNoTrigger.entrySet().iterator().next();
        // Key 0 means the triggering order has no group id. It must also be the only untriggered
        // order.
        if (orderGroup.getKey() != 0 || orderGroup.getValue().size() != 1) {
            throw new IllegalArgumentException("Undefined OrderGroupMarker: if there is a trigger it must be the only order with undefined triggerOrderId");
        }
    }

    void validateCorrespondingTriggerIds() {
        Map.Entry<Long, Set<OrderData>> orderGroup = ordersWithNoTrigger.entrySet().iterator().next();
        OrderData triggeringOrder = orderGroup.getValue().iterator().next();
        // Called only when there is exactly one trigger key, so this key is that trigger.
        long triggerOrderId = triggerIdsToOrderGroups.keySet().iterator().next();
        if (triggeringOrder.getOrderId() != triggerOrderId) {
            throw new IllegalArgumentException("Undefined OrderGroupMarker: triggering order #" + triggeringOrder.getOrderId() + " not found");
        }
    }

    void validateNotMoreThan3Groups() {
        Map<Long, Set<OrderData>> orderGroups = getTriggeredOrderGroups();
        if (orderGroups.size() > 3) {
            throw new IllegalArgumentException("Undefined OrderGroupMarker: if there is one trigger, there must be no more than 3 order groups");
        }
    }

    void validateOrderGroupIdsMustBeDefined() {
        Map<Long, Set<OrderData>> orderGroups = getTriggeredOrderGroups();
        for (Map.Entry<Long, Set<OrderData>> orderGroupEntry : orderGroups.entrySet()) {
            if (orderGroupEntry.getKey() == 0) {
                throw new IllegalArgumentException("Undefined OrderGroupMarker: if there is one trigger and several order groups, all order groups' ids must be defined");
            }
        }
    }

    void validateMultipleTriggers() {
        Set<Long> allTriggers = new HashSet<>(triggerIdsToOrderGroups.keySet());
        Set<Long> orderIds = new HashSet<>();
        for (OrderData order : orders) {
            orderIds.add(order.getOrderId());
        }
        for (Map.Entry<Long, Map<Long, Set<OrderData>>> entry : triggerIdsToOrderGroups.entrySet()) {
            // With several triggers, each one must fire exactly one ungrouped (key 0) set holding
            // a single order, so the triggers form a chain.
            if (entry.getValue().size() != 1) {
                throw new IllegalArgumentException("Undefined OrderGroupMarker: if there are several triggers, exactly one order must be triggered by each trigger");
            }
            Map.Entry<Long, Set<OrderData>> orderGroupEntry = entry.getValue().entrySet().iterator().next();
            if (orderGroupEntry.getKey() != 0) {
                throw new IllegalArgumentException("Undefined OrderGroupMarker: if there are several triggers, there must be no order groups, but order group #" + orderGroupEntry.getKey() + " found");
            }
            if (orderGroupEntry.getValue().size() != 1) {
                throw new IllegalArgumentException("Undefined OrderGroupMarker: if there are several triggers, exactly one order must be triggered by each trigger");
            }
            OrderData order = orderGroupEntry.getValue().iterator().next();
            if (!orderIds.contains(order.getTriggerOrderId()) || !allTriggers.remove(order.getTriggerOrderId())) {
                throw new IllegalArgumentException("Undefined OrderGroupMarker: if there are several triggers, each order must have a trigger and each trigger must be used only once");
            }
        }
        if (!allTriggers.isEmpty()) {
            throw new IllegalArgumentException("Undefined OrderGroupMarker: each trigger must have triggering order");
        }
    }

    private void initializeTriggerStructures() {
        // Built once and reused. Every accessor calls this, so accessors work even before
        // validate().
        if (triggerIdsToOrderGroups != null) return; // already initialized
        Map<Long, Map<Long, Set<OrderData>>> map = new HashMap<>();
        for (OrderData order : orders) {
            // Orders are grouped by trigger id, then by group id, and 0 means undefined at both
            // levels. Example: A(trigger 0, group 0), B(trigger A, group 5) and C(trigger A, group
            // 6) give {A: {5: {B}, 6: {C}}} and ordersWithNoTrigger {0: {A}}.
            map.computeIfAbsent(order.getTriggerOrderId(), key -> new HashMap<>())
                    .computeIfAbsent(order.getOrderGroupId(), k -> new HashSet<>())
                    .add(order);
        }
        triggerIdsToOrderGroups = map;
        // Trigger 0 is taken out so this map holds only real triggers. The hasNoTriggers,
        // hasSingleTrigger and hasMultipleTriggers counts rely on that.
        ordersWithNoTrigger = triggerIdsToOrderGroups.remove(0L);
        // An empty map rather than null, so the size checks in the validators can run without a
        // null check.
        if (ordersWithNoTrigger == null) ordersWithNoTrigger = Collections.emptyMap();
    }
}
