package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;

/**
 * The strategy for marking order group groupings with ids (trigger and group)
 */
public interface OrderGroupMarkerStrategy {
    void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider orderIdProvider);

    /**
     * Returns an error message for the whole group, or null when the group is acceptable.
     */
    String isValidGroup(Collection<? extends OrderData> orders);

    /**
     * Returns an error message if this single order cannot join the group, or null if it can.
     */
    String isValidForGroup(OrderData order);

    /**
     * Checks if order list structure matches the strategy
     * @param orders order sequence
     * @param searchContext orders in group grouped by their trigger & group ids
     * @return true if group can be identified by strategy criteria
     */
    boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext);

    void clearOco(Collection<? extends OrderData> orders);
}
