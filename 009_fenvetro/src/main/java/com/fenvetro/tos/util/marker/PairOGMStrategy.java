/*
 * Joins the first two orders into a Pair group and builds one PairTradingCondition that both
 * share. The condition takes its instruments and ids from the two orders, and its ratio, price and
 * operator from whichever order last had a condition. isValidGroup and isValidForGroup return null
 * when the orders are acceptable, and otherwise a message. match reuses these checks to recognize
 * orders that are not yet typed.
 */
package com.fenvetro.tos.util.marker;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.util.OrderGroupIdProvider;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Marker strategy linking two orders into a Pair group, using group marker and its own order type.
 */
class PairOGMStrategy extends AbstractOGMStrategy {
    @Override
    public void markOrders(List<? extends OrderData> orders, OrderGroupIdProvider provider) {

        // One group id is drawn for the pair before setupOrderOwnIds hands out ids per order.
        long pair_id = provider.getNextId();
        long ext_group_id = 0;
        // The list must hold at least two orders, and each must have a leg 0. Only orders 0 and 1
        // feed the condition.
        Instrument firstInstrument = orders.get(0).getLeg(0).getInstrument();
        Instrument secondInstrument = orders.get(1).getLeg(0).getInstrument();
        double firstQuantity = orders.get(0).getQuantity();
        double secondQuantity = orders.get(1).getQuantity();
        double price = 0.0;
        // This operator, with a price of 0, is used when no order carries a condition.
        ConditionOperator condition = ConditionOperator.LESS_OR_EQUAL;
        boolean conditionFound = false;
        double firstRatio = 0.0;
        double secondRatio = 0.0;

        for (OrderData order : orders) {

            setupOrderOwnIds(order, provider);
            // The external group id is the first non-zero external order id seen, read after that
            // order's ids are set up.
            if (ext_group_id == 0) {
                ext_group_id = order.getExternalOrderId();
            }
            order.setTriggerOrderId(0L);
            order.setExternalTriggerOrderId(0L);
            order.setExternalGroupOrderId(ext_group_id);
            order.setOrderGroupId(pair_id);
            order.setOrderGroupType(OrderGroupType.PAIR);
            // Each later order that has a condition overwrites the earlier values, so the last one
            // wins.
            if (order.getPairTradingCondition() != null) {
                conditionFound = true;
                firstRatio = order.getPairTradingCondition().getFirstQuantity();
                secondRatio = order.getPairTradingCondition().getSecondQuantity();
                price = order.getPairTradingCondition().getPrice();
                condition = order.getPairTradingCondition().getCondition();
            }
        }
        if (conditionFound) {
            // The ratios replace the quantities only if they are not both zero and stay
            // proportional to them within 5e-8. For quantities 100 and -200 with ratios 1 and -2,
            // 1*-200 - (-2*100) = 0, so the ratios 1 and -2 are used. Otherwise both quantities
            // are divided by contractNumber.
            if (!((firstRatio == 0.0 && secondRatio == 0.0)) &&
                    !(Math.abs(firstRatio * secondQuantity - (secondRatio * firstQuantity)) > 0.00000005)) {
                firstQuantity = firstRatio;
                secondQuantity = secondRatio;
            } else {
                double contractNumber = PairTradingCondition.contractNumber(firstQuantity, secondQuantity);
                firstQuantity = firstQuantity / contractNumber;
                secondQuantity = secondQuantity / contractNumber;
            }
        }
        // The ids are read here, after setupOrderOwnIds has updated them inside the loop.
        long firstID = orders.get(0).getOrderId();
        long secondID = orders.get(1).getOrderId();
        double multiplier = 1.0;
        //making sure we count this spread as "buying" so that it displays correctly
        if (firstQuantity < 0) {
            multiplier = -1.0;
        }
        PairTradingCondition ptc = new PairTradingCondition(
                firstInstrument, secondInstrument,
                firstQuantity * multiplier,
                secondQuantity * multiplier,
                firstID, secondID,
                price * multiplier,
                condition);
        // Both orders hold the same condition object.
        for (OrderData order : orders) {
            order.setPairTradingCondition(ptc);
        }
        // The second order takes on the first order's cancel time, trigger time and both condition
        // sets, so the pair shares one timing.
        orders.get(1).setCancelTime(orders.get(0).getCancelTime());
        orders.get(1).setTriggerTime(orders.get(0).getTriggerTime());
        orders.get(1).setConditions(orders.get(0).getConditions());
        orders.get(1).setCancelConditions(orders.get(0).getCancelConditions());
    }

    @Override
    public String isValidGroup(Collection<? extends OrderData> orders) {
        String fullName = OrderGroupMarker.PAIR.getFullName();
        if (orders.size() != 2) {
            return String.format(Constants.EXACTLY_ORDERS_IN_GROUP, 2, fullName);
        }
        Iterator<? extends OrderData> it = orders.iterator();
        OrderData first = it.next();
        OrderData second = it.next();

        // A product of zero or more means the signs match or a quantity is zero; 10 and -5 give
        // -50, which passes.
        if (first.getQuantity() * second.getQuantity() >= 0) {
            return String.format(Constants.ORDERS_BUY_AND_SELL, fullName);
        }
        if (first.getType() != OrderType.MARKET || second.getType() != OrderType.MARKET) {
            return String.format(Constants.ORDERS_MARKET, fullName);
        }
        if (first.getLegsCount() != 1 || second.getLegsCount() != 1) {
            return String.format(Constants.ORDERS_SINGLE_LEG, fullName);
        }
        if (!PairTradingCondition.compatible(first.getLeg(0).getInstrument(), second.getLeg(0).getInstrument())) {
            return String.format(Constants.ORDERS_COMPATIBLE_INSTRUMENT_TYPES, fullName);
        }
        // Instruments are compared by reference, so equal but separate objects pass this check.
        if (first.getLeg(0).getInstrument() == second.getLeg(0).getInstrument()) {
            return Constants.BUY_AND_SELL_DIFFERENT_INSTRUMENTS;
        }
        return null;
    }

    @Override
    public String isValidForGroup(OrderData order) {
        if (order.getLegsCount() != 1) {
            return Constants.PAIR_ORDER_GROUP_SINGLE_LEG_ORDERS;
        }
        if (order.getType() != OrderType.MARKET) {
            return Constants.PAIR_ORDER_GROUP_MARKET_ORDERS;
        }
        return null;
    }

    @Override
    public boolean match(Collection<? extends OrderData> orders, OrderGroupMarkerSearch searchContext) {
        // Orders already typed PAIR match right away, with no validation.
        if (orders.stream().anyMatch(o -> o.getOrderGroupType() == OrderGroupType.PAIR)) {
            return true;
        }
        // Untyped orders match only if each one is acceptable and untriggered and the whole set
        // passes isValidGroup.
        return orders.stream().allMatch(this::isValidOrder)
                && isValidGroup(orders) == null;
    }

    private boolean isValidOrder(OrderData order) {
        // A trigger id of 0 means the order is not triggered by another.
        return isValidForGroup(order) == null
                && order.getTriggerOrderId() == 0;
    }
}
