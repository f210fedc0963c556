/*
 * Layout where one parent triggers three OCO pairs. Marking builds the trigger chain, clears the
 * parent's group id, and pairs positions 1–2, 3–4 and 5–6. It is valid with seven first-level
 * orders and matches when a single trigger leads to three triggered order groups.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.List;

class FirstTriggers3OcoOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {
        resetPairTradingCondition(orders);
        setIdAndTriggerId(orders, provider);
        // reset group id for parent
        orders.get(0).setOrderGroupId(0);
        // mark OCO pairs
        markOCOPair(orders, provider, 0);
        markOCOPair(orders, provider, 1);
        // pairIndex 2 covers positions 5 and 6, so the list needs at least seven orders.
        markOCOPair(orders, provider, 2);
    }

    @Override
    public String isValidGroup(Collection<? extends OrderData> orders) {
        if (getFirstLevelStructureOrderCount(orders) != 7) {
            return String.format(Constants.EXACTLY_ORDERS_IN_GROUP, 7, OrderGroupMarker.FIRST_TRIGGERS_3_OCO.getFullName());
        }
        return null;
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        if (searchContext.hasSingleTrigger()) {
            // - there should be 3 OCO groups
            return searchContext.getTriggeredOrderGroups().size() == 3;
        }
        return false;
    }
}
