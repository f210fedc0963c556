/*
 * Shared base for the group-marker strategies. By default validation returns null, meaning no
 * error, match returns false and clearOco does nothing, so subclasses override only what their
 * layout needs. Its helpers take ids from an OrderGroupIdProvider to set each order's own ids, to
 * build a chain where the first order triggers the rest, and to pair consecutive orders after the
 * first into OCO groups. getFirstLevelStructureOrderCount counts top-level orders for validation.
 * Constants holds the localized error templates that isValidGroup implementations format and
 * return.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

abstract class AbstractOGMStrategy implements OrderGroupMarkerStrategy {
    @Override
    public String isValidGroup(Collection<? extends OrderData> orders) {
        return null;
    }

    @Override
    public String isValidForGroup(OrderData order) {
        return null;
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        return false;
    }

    @Override
    public void clearOco(Collection<? extends OrderData> orders) {
    }

    /**
     * Always draws a fresh internal id. For isNgOms orders it also draws an external id, but only
     * when none is set yet (0), so an existing external id survives re-marking. Each call uses one
     * or two provider ids.
     */
    void setupOrderOwnIds(OrderData order, OrderGroupIdProvider provider) {
        order.setOrderId(provider.getNextId());
        // NG set ext id
        if (order.isNgOms() && order.getExternalOrderId() == 0) {
            order.setExternalOrderId(provider.getNextId());
        }
    }

    /**
     * Strategies call this first, since none of these layouts keeps a pair trading condition.
     */
    void resetPairTradingCondition(Collection<? extends OrderData> orders) {
        for (OrderData order : orders) {
            order.setPairTradingCondition(null);
        }
    }

    /**
     * The first order gets trigger 0 and becomes the trigger of every later order, because
     * trigger_id changes only while it is still 0. For example, for non-NG orders that get ids 10,
     * 11 and 12, the triggers become 0, 10 and 10.
     */
    void setIdAndTriggerId(Collection<? extends OrderData> orders, OrderGroupIdProvider provider) {
        long trigger_id = 0;
        long ext_trigger_id = 0;
        for (OrderData order : orders) {
            setupOrderOwnIds(order, provider);
            // set trigger id
            order.setTriggerOrderId(trigger_id);
            order.setExternalTriggerOrderId(ext_trigger_id);
            // advance trigger id
            if (trigger_id == 0) {
                trigger_id = order.getOrderId();
                ext_trigger_id = order.getExternalOrderId();
            }
        }
    }

    /**
     * Pair k covers list positions 1+2k and 2+2k, skipping the parent at index 0; for example,
     * pairIndex 1 marks positions 3 and 4. Both orders get one freshly drawn group id and the OCO
     * type. The list must have at least 3+2k orders, or get throws IndexOutOfBoundsException.
     */
    void markOCOPair(List<? extends OrderData> orders, OrderGroupIdProvider provider, int pairIndex) {
        int index = 1 + 2 * pairIndex;
        long oco1 = provider.getNextId();
        orders.get(index).setOrderGroupId(oco1);
        orders.get(index).setOrderGroupType(OrderGroupType.OCO);
        orders.get(index + 1).setOrderGroupId(oco1);
        orders.get(index + 1).setOrderGroupType(OrderGroupType.OCO);
    }

    /**
     * Counts orders whose external ref id is 0 or points outside the collection. For example,
     * external ids {5,6,7} with refs {0,5,9} give 2, because the first ref is 0 and 9 is not in
     * the set.
     */
    static <T extends OrderData> long getFirstLevelStructureOrderCount(Collection<T> orders) {
        Set<Long> allExternalOrderIds = orders.stream().map(OrderData::getExternalOrderId).collect(Collectors.toSet());
        return orders.stream().filter(order -> (!allExternalOrderIds.contains(order.getExternalRefOrderId()) || order.getExternalRefOrderId() == 0)).count();
    }

    /**
     * Format templates. EXACTLY_ORDERS_IN_GROUP takes the expected count first and then the
     * group's full name.
     */
    static class Constants {
        static final String EXACTLY_ORDERS_IN_GROUP = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.ExactlyOrdersInGroup",
                "Should be exactly %1$d orders in '%2$s' group"
                );

        static final String ORDERS_BUY_AND_SELL = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.OrdersBuyAndSell",
                "Orders in '%s' should be buy and sell"
        );

        static final String ORDERS_MARKET = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.OrdersMarket",
                "Orders in '%s' should be MARKET"
        );

        static final String ORDERS_SINGLE_LEG = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.OrdersSingleLeg",
                "Orders in '%s' should have single leg"
        );

        static final String ORDERS_COMPATIBLE_INSTRUMENT_TYPES = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.OrdersCompatibleInstrumentTypes",
                "Orders in '%s' should be of compatible instrument types"
        );

        static final String BUY_AND_SELL_DIFFERENT_INSTRUMENTS = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.BuyAndSellDifferentInstruments",
                "Buy and sell sides of pair should be on different instruments"
        );

        static final String PAIR_ORDER_GROUP_SINGLE_LEG_ORDERS = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.PairOrderGroupSingleLegOrders",
                "Pair order group must contain only single leg orders!"
        );

        static final String PAIR_ORDER_GROUP_MARKET_ORDERS = LocalizerHook.getString_u(
                "commonorder.util.OrderGroupMarker.Constants.PairOrderGroupMarketOrders",
                "Pair order group must contain only market orders!"
        );

        private Constants() {
        }
    }
}
