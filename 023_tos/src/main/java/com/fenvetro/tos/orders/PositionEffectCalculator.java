/*
 * Decides for each order leg whose position effect is UNDEFINED whether it opens or closes a
 * position, and marks the leg with that result. computeAndSetLegsPositionEffect adds the account's
 * held balance for the leg's instrument to the quantities of the not-yet-final trigger orders
 * chained above the order. computePositionEffect then compares the sign of that total with the
 * sign of the leg's quantity. The class keeps no state; all of its methods are static and the
 * constructor is private.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.PositionEffect;

public class PositionEffectCalculator {

    private PositionEffectCalculator() {
    }

    /**
     * Passes autoPositionEffect as true, so the auto flag then depends only on
     * isAutoPositionEffectApplicable.
     */
    public static void computeAndSetLegsPositionEffect(OrderData order, Account account, OrderProvider orderProvider) {
        computeAndSetLegsPositionEffect(true, order, account, orderProvider);
    }

    /**
     * Follows triggerOrderId links upward and sums the leg quantity for the same instrument in
     * each pending trigger order. For example, if trigger A holds +100 and A's own trigger is
     * final, the result is 100.
     */
    private static double computeTrgOrderQuantityEffect(OrderData order, OrderProvider orderProvider, Instrument ins) {
        double qty = 0;
        OrderData triggerOrder = order;
        while ((triggerOrder = getNotFinalTriggerOrder(triggerOrder, orderProvider)) != null) {
            OrderLeg triggerOrderLeg = triggerOrder.getLeg(ins);
            if (triggerOrderLeg != null) {
                qty += triggerOrderLeg.getQuantity();
            }
        }
        return qty;
    }

    public static PositionEffect computePositionEffect(CompositeLeg leg, double qty) {
        // A zero total always counts as opening. Otherwise the effect is opening when the signs
        // match: held +50 with a leg of -20 gives CLOSING, and held -10 with a leg of -5 gives
        // OPENING.
        boolean opening = qty == 0 || (qty > 0) == (leg.getQuantity() > 0);
        return opening ? PositionEffect.OPENING : PositionEffect.CLOSING;
    }

    public static double getBalanceQuantity(Account account, Instrument ins) {
        // Positions are keyed by the underlying symbol, and the balance is then looked up for the
        // exact instrument; a missing position or balance yields 0.
        Position pos = account.getTotalPositions().get(ins.getUnderlyingSymbol());
        Balance bal = pos == null ? null : pos.findBalance(ins);
        return eliminateFractionalDividends(bal);
    }

    // may return null
    private static OrderData getNotFinalTriggerOrder(OrderData order, OrderProvider orderProvider) {
        // A zero id or a self-reference ends the chain, which keeps the caller's loop from
        // repeating on the same order forever.
        if (order.getTriggerOrderId() == 0 || order.getTriggerOrderId() == order.getOrderId())
            return null;
        try {
            OrderData triggerOrder = orderProvider.getOrderData(order.getTriggerOrderId());
            // A REJECTED trigger is returned even when it is final, so its leg quantity is still
            // counted.
            if (!triggerOrder.isFinal() || triggerOrder.getStatus() == OrderStatus.REJECTED)
                return triggerOrder;
        } catch (OrderNotFoundException e) {
            // treated as final (and not counted)
        }
        return null;
    }

    public static boolean isAutoPositionEffectApplicable(OrderData order) {
        if (order.getLegsCount() == 0) {
            return false;
        }
        // Only underlyings of an equity type or INDEX qualify.
        if (!order.getUnderlyingInstrument().getType().isEquity() &&
            order.getUnderlyingInstrument().getType() != InstrumentType.INDEX) {
            return false;
        }
        return true;
    }

    public static void computeAndSetLegsPositionEffect(boolean autoPositionEffect, OrderData order,
                                                       Account account, OrderProvider orderProvider) {
        for (int i = 0; i < order.getLegsCount(); i++) {
            OrderLeg leg = order.getLeg(i);
            if (leg.getPositionEffect() == PositionEffect.UNDEFINED) {
                Instrument ins = leg.getInstrument();
                double qty = getBalanceQuantity(account, ins) + computeTrgOrderQuantityEffect(order, orderProvider, ins);
                leg.setPositionEffect(computePositionEffect(leg, qty));
                // The flag is set only on legs that this pass resolves; legs that already had an
                // effect keep their own flag.
                leg.setAutoPositionEffect(autoPositionEffect && isAutoPositionEffectApplicable(order));
            }
        }
    }

    public static double eliminateFractionalDividends(Balance bal) {
        if (bal == null)
            return 0;
        Instrument underlying = bal.getInstrument().getUnderlyingInstrument();
        // Fractional balances are kept only for FUND and Crypto instruments
        if (underlying.getType() != InstrumentType.FUND && !underlying.isCrypto()) {
            // Math.floor drops the fraction toward negative infinity, so 10.7 becomes 10 and -2.5
            // becomes -3.
            return Math.floor(bal.getBalance());
        }
        return bal.getBalance();
    }

}
