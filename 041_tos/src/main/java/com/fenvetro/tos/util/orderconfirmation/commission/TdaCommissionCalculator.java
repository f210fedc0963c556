/*
 * Answers commission and fee requests by looking up precomputed per-order values keyed by order
 * id, and ignores the account, billing plan and futures fee data it is given. An order with no
 * entry gets a zero commission and an empty MultiAccountFees. showTDACommissionAndFee checks that
 * every order with a nonzero quantity has an entry. calculateGreenBuyingPowerCommission combines
 * per-order commissions according to the group marker found for the orders.
 */
package com.fenvetro.tos.util.orderconfirmation.commission;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.TDACommissionAndFee;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class TdaCommissionCalculator implements OrderConfirmationCommissionCalculator {
    @NotNull
    private final Map<Long, TDACommissionAndFee> tdaCommissionAndFees; //first - order id

    public TdaCommissionCalculator(@NotNull Map<Long, TDACommissionAndFee> tdaCommissionAndFees) {
        // The map is wrapped as a read-only view, so later changes to the caller's map remain
        // visible through this field.
        this.tdaCommissionAndFees = Collections.unmodifiableMap(tdaCommissionAndFees);
    }

    @Override
    public double getCommission(Account account, @NotNull OrderData orderIoParameters, BillingPlan plan) {
        return findTDACommission(orderIoParameters);
    }

    @Override
    public MultiAccountFees getFee(Account account, @NotNull OrderData orderIoParameters, List<FuturesFeeData> futuresFeeData) {
        return findTDAFee(orderIoParameters);
    }

    private double findTDACommission(OrderData orderIoParameters) {
        // An order id absent from the map yields 0 rather than an exception.
        return tdaCommissionAndFees.containsKey(orderIoParameters.getOrderId()) ? tdaCommissionAndFees.get(orderIoParameters.getOrderId()).getCommission() : 0;
    }

    private MultiAccountFees findTDAFee(OrderData orderIoParameters) {
        return tdaCommissionAndFees.containsKey(orderIoParameters.getOrderId()) ? MultiAccountFees.createFrom(tdaCommissionAndFees.get(orderIoParameters.getOrderId()).getFee()) : new MultiAccountFees();
    }

    public boolean showTDACommissionAndFee(Map<Account, List<OrderData>> accountToOrders) {
        final List<OrderData> allOrders = accountToOrders.values()
                .stream()
                .flatMap(Collection::stream)
                .filter(orderIoParameters -> !TosMath.isZero(orderIoParameters.getQuantity()))
                .collect(Collectors.toList());
        // An empty list after filtering returns false, because allMatch on an empty stream would
        // otherwise report true.
        return !allOrders.isEmpty() && hasTDACommissionForOrders(allOrders);
    }

    public boolean hasTDACommissionForOrders(List<OrderData> orders) {
        return orders.stream().allMatch(entry -> tdaCommissionAndFees.containsKey(entry.getOrderId()));
    }

    @Override
    public double calculateGreenBuyingPowerCommission(List<OrderData> orders) {
        // With no stored values every lookup would give 0, so this returns early before the group
        // is classified.
        if (CollectionUtils.isEmpty(tdaCommissionAndFees)) {
            return 0;
        }
        final OrderGroupMarker marker = OrderGroupMarker.find(orders);
        switch (marker) {
            case OCO:
                // OCO takes the largest single commission rather than the sum, e.g. commissions
                // 1.5 and 2.0 give 2.0; an empty list gives 0.
                return orders.stream().mapToDouble(this::findTDACommission).max().orElse(0.);
            case ALONE:
            case PAIR:
            case OVERFLATTEN:
            case INDEPENDENT:
                return orders.stream().mapToDouble(this::findTDACommission).sum();
            case OTO_CHAIN:
            case FIRST_TRIGGERS_ALL:
            case FIRST_TRIGGERS_OCO:
            case FIRST_TRIGGERS_2_OCO:
            case FIRST_TRIGGERS_3_OCO:
                // Trigger groups count only the first order's commission; orders.get(0) throws on
                // an empty list.
                return findTDACommission(orders.get(0));
            default:
                // Any other marker contributes no commission.
                return 0;
        }
    }
}
