/*
 * Layout where one parent triggers two OCO pairs. Marking builds the trigger chain from the
 * parent, clears the parent's group id, and then pairs positions 1–2 and 3–4. It is valid when
 * five first-level orders are counted and matches when a single trigger leads to two triggered
 * order groups.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.List;

class FirstTriggers2OcoOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        setIdAndTriggerId(orders, provider);
        // reset group id for parent
        orders.get(0).setOrderGroupId(0);
        // mark OCO pairs
        markOCOPair(orders, provider, 0);
        markOCOPair(orders, provider, 1);
    }

    @Override
    public String isValidGroup(Collection<? extends OrderData> orders) {
        // Counts with getFirstLevelStructureOrderCount, so orders that hang off another order in
        // the set by external ref do not count toward the five.
        if (getFirstLevelStructureOrderCount(orders) != 5) {
            return String.format(Constants.EXACTLY_ORDERS_IN_GROUP, 5, OrderGroupMarker.FIRST_TRIGGERS_2_OCO.getFullName());
        }
        return null;
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        if (searchContext.hasSingleTrigger()) {
            // - there should be 2 OCO groups
            return searchContext.getTriggeredOrderGroups().size() == 2;
        }
        return false;
    }
}
