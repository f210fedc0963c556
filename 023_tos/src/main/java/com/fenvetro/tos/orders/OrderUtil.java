/*
 * Stateless static helpers for orders that cannot be instantiated. One group handles replace
 * chains: the working quantity left after fills, and the newest replacing order found in the book.
 * Others compare legs by instrument id, expand orders into margin allocations, and collect
 * underlyings. The rest build exercise order reasons and a log string for commission maps. ICE
 * Euro underlyings are expanded through the SPAN allocation calculator, and any other order stands
 * for itself.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderReason;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.SpanOrderAllocationCalculator;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class OrderUtil {

    private OrderUtil() {}

    /**
     * Returns working quantity of order when replace for cancel occurs
     *
     * @return working quantity of order when replace for cancel occurs
     */
    public static double calculateReplaceWorkingQuantity(OrderData replace, List<OrderData> refered) {
        // Subtracts every fill of the referenced orders from the replace quantity; for example,
        // 100 minus fills of 30 and 20 gives 50, and an empty list gives 100.
        double totalFilled = 0;
        for (OrderData order : refered) {
            totalFilled += order.getFilledQuantity();
        }

        return replace.getQuantity() - totalFilled;
    }

    public static OrderData findLastReplace(OrderBook book, long referenceId) {
        List<OrderData> replaceOrders = book.getWorkingReplacingOrders(referenceId);
        OrderData referenced = null;
        // Both a null list and an empty list end with null.
        if (replaceOrders == null)
            return null;
        for (OrderData order : replaceOrders) {
            if (referenced == null) {
                referenced = order;
            } else {
                // The latest time wins, and equal times go to the larger order id; for example,
                // ids 7 and 9 at the same time pick 9.
                long diff = referenced.getTime() - order.getTime();
                if (diff < 0 || (diff == 0 && referenced.getOrderId() < order.getOrderId())) {
                    referenced = order;
                }
            }
        }
        return referenced;
    }

    public static boolean sameLegs(OrderData o1, OrderData o2) {
        if (o1.getLegsCount() != o2.getLegsCount()) {
            return false;
        }

        // Compares by position, so the same instruments in a different leg order count as
        // different; quantities and sides are not compared.
        for (int i = 0; i < o1.getLegsCount(); i++) {
            if (o1.getLeg(i).getInstrument().getInstrumentId() != o2.getLeg(i).getInstrument().getInstrumentId()) {
                return false;
            }
        }

        return true;
    }

    public static List<OrderData> getAllocatedOrders(TosMarginingContext context, Collection<OrderData> orders, Account account) {
        List<OrderData> allocatedOrders = new ArrayList<>();
        for (OrderData order : orders) {
            // Each order may expand into several allocated orders, which are appended in iteration
            // order.
            allocatedOrders.addAll(getAllocatedOrders(context, order, account));
        }

        return allocatedOrders;
    }

    public static Collection<OrderData> getAllocatedOrders(TosMarginingContext context, OrderData order, Account account) {
        Instrument instrument = order.getUnderlyingInstrument();
        // A null underlying or a non-ICE Euro underlying yields the order alone in an immutable
        // single-element set.
        if (instrument != null && instrument.isIceEuro()) {
            return SpanOrderAllocationCalculator.getInstance().calculate(context, order, account);
        }
        return Collections.singleton(order);
    }

    public static Set<String> collectUnderlyingSymbols(OrderData order) {
        // A set, so legs on the same underlying collapse; for example, two option legs on one
        // stock give one symbol.
        Set<String> underlyingSymbols = new HashSet<>();
        for (int i = 0, n = order.getLegsCount(); i < n; i++) {
            underlyingSymbols.add(order.getLeg(i).getInstrument().getUnderlyingSymbol());
        }
        return underlyingSymbols;
    }

    public static Set<Instrument> collectUnderlyingInstruments(OrderData order) {
        Set<Instrument> underlyingInstruments = new HashSet<>();
        for (int i = 0, n = order.getLegsCount(); i < n; i++) {
            underlyingInstruments.add(order.getLeg(i).getInstrument().getUnderlyingInstrument());
        }

        return underlyingInstruments;
    }

    public static OrderReason getBEBOrderReason(Spread spread, Instrument instrument) {
        // Returns null for anything other than a stock exercise on an equity, so callers must
        // handle null.
        return spread == Spread.EXERCISE_STOCK && instrument.isEquity() ? OrderReason.BEB_EXER_ASSIGN : null;
    }

    public static OrderReason getTOSOrderReason(Spread spread, Instrument instrument) {
        return spread == Spread.EXERCISE_STOCK && instrument.isEquity() ? OrderReason.TOS_EXER_ASSIGN : null;
    }

    public static String orderTDACommissionMapToLogString(Map<OrderData, TDACommissionAndFee> orderCommissionAndFeeMap) {
        // A null or empty map gives "empty"; otherwise there is one entry per order, in the map's
        // iteration order.
        if (CollectionUtils.isEmpty(orderCommissionAndFeeMap)) return "empty";
        return orderCommissionAndFeeMap.entrySet().stream()
            .map(entry -> "OrderId #" + entry.getKey().getOrderId() + " " + entry.getKey() + " " + entry.getValue())
            .collect(Collectors.toList()).toString();
    }

}
