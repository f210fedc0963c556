/*
 * Static helpers for order confirmations: a shared symbol formatter, a check that two orders have
 * the same shape, filters and lookups over orders, rules for showing fees and buying-power effect,
 * and a fee total. The methods keep no state and work only on their arguments.
 */
package com.fenvetro.tos.util.orderconfirmation;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.TosFees;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.NgOmsFee;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.GeneralPermission;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OrderConfirmationUtil {
    /**
     * Formats symbols after passing them through FutureUtil::dropDefaultNamespace; the builder
     * uses it as its default.
     */
    public static final DataFormatters DATA_FORMATTER = DataFormatters.localizedWithSymbolMapper(FutureUtil::dropDefaultNamespace);

    private OrderConfirmationUtil() {
    }

    /**
     * Orders match when leg counts are equal and, leg by leg, instruments are equal
     * (Objects.equals, so null matches null). Each leg quantity divided by its order quantity must
     * also agree. For example, order quantity 2 with legs 2 and -4 matches order quantity 1 with
     * legs 1 and -2, since both give 1 and -2.
     */
    public static boolean isSame(OrderData order1, OrderData order2) {
        boolean theSame = order1.getLegsCount() == order2.getLegsCount();
        for (int i = 0, n = order1.getLegsCount(); i < n && theSame; i++) {
            theSame = Objects.equals(order1.getLeg(i).getInstrument(), order2.getLeg(i).getInstrument());
            // A zero order quantity on either side skips the division and counts the ratio as
            // matching.
            theSame &= order1.getQuantity() == 0 || order2.getQuantity() == 0 || order1.getLeg(i).getQuantity() / order1.getQuantity() == order2.getLeg(i).getQuantity() / order2.getQuantity();
            // A product of zero or more means equal signs or a zero quantity; with zero legs this
            // check never runs.
            theSame &= order1.getQuantity() * order2.getQuantity() >= 0;
        }
        return theSame;
    }

    /**
     * A missing passport means position effect is skipped.
     */
    public static boolean isSkipPositionEffect(UserPassport userPassport) {
        return userPassport == null || !userPassport.isAllowed(GeneralPermission.DISPLAY_POSITION_EFFECT);
    }

    /**
     * Keeps orders with no trigger id, and triggered orders whose underlying is a future or forex;
     * the result is a new list and the input is unchanged.
     */
    public static List<OrderData> filterOutTriggeredByOrders(Collection<OrderData> newOrders) {
        List<OrderData> filtered = new ArrayList<>(newOrders.size());
        for (OrderData order : newOrders) {
            if (order.getTriggerOrderId() == 0 || order.getUnderlyingInstrument().isFuture() || order.getUnderlyingInstrument().isForex()) {
                filtered.add(order);
            }
        }
        return filtered;
    }

    /**
     * Uses the first order that has legs; returns null for an empty collection or when no order
     * has legs.
     */
    public static Instrument getUnderlying(Collection<OrderData> orders) {
        for (OrderData o : orders) {
            if (o.getLegsCount() > 0) {
                return o.getLeg(0).getInstrument().getUnderlyingInstrument();
            }
        }
        return null;
    }

    /**
     * Fees always show outside tda. With tda they show only for a lone order or with the
     * advanced-orders fee permission; a null passport lacks that permission.
     */
    public static boolean isShowFeesEnabled(boolean tda, UserPassport userPassport, OrderGroupMarker marker) {
        return !tda
            || marker == OrderGroupMarker.ALONE
            || userPassport != null && userPassport.isAllowed(FeaturePermission.SHOW_FEES_FOR_ADVANCED_ORDERS_GREEN_ACCOUNTS);
    }

    /**
     * True only when exactly one account has orders.
     */
    public static boolean isShowBpEffect(Map<Account, List<OrderData>> accountToOrders) {
        return accountToOrders.size() == 1;//For consolidated per-account order bp effect has to be hidden
    }

    /**
     * Null fees give 0.0; otherwise the non-zero Tos fees and non-zero NgOms fees are summed
     * together.
     */
    public static double calculateFee(MultiAccountFees fees) {
        double result = 0.0;

        if (fees != null) {
            for (TosFees.FeeType feeType : fees.getTosNonZeroFeeTypes()) {
                result += fees.getTosFee(feeType);
            }

            for (NgOmsFee ngOmsFeeType : fees.getNgOmsNonZeroFeeTypes()) {
                result += fees.getNgOmsFee(ngOmsFeeType);
            }
        }

        return result;
    }
}
