/*
 * Rejects with NO_NON_NEGOTIABLE_ORDERS when an order would move a position past the part of its
 * balance marked non-negotiable. The affected positions touched by order legs are collected first.
 * Each balance with a non-zero initial non-negotiable amount is classified by the sign of its
 * current balance through BalanceType, and only positive and negative balances compare a resulting
 * margining quantity against that amount.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import java.util.ArrayList;
import java.util.List;

public final class CloseNonNegotiablePositionRejectRule implements RejectRule {

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {
        // For all positions affected by orders
        for (Position position : getAffectedByOrdersPositions(context)) {
            String symbol = position.getUnderlyingSymbol();
            // For all balances of current position
            for (int i = 0; i < position.getBalanceCount(); i++) {
                Balance balance = position.getBalance(i);
                // Obtain resulting margining of current position
                PositionMargining margining = context.getPositionMarginer().getResultingMargining(symbol);
                // Only balances with a non-zero non-negotiable amount reach the sign-based
                // comparison.
                if (!TosMath.isZero(balance.getInitialValues().getNonNegotiableBalance()))
                    if (BalanceType.parseBalanceType(balance).isNonNegotiable(balance, margining))
                        return RejectCode.NO_NON_NEGOTIABLE_ORDERS;
            }
        }
        return RejectCode.OK;
    }

    private static List<Position> getAffectedByOrdersPositions(OrderValidationContext context) {
        // A position reached by several legs is added once per leg, so it can be checked more than
        // once; legs whose underlying has no affected position are dropped.
        List<Position> positions = new ArrayList<>();
        for (OrderData order : context.getOrders())
            for (OrderLeg leg : order.getLegs()) {
                String symbol = leg.getInstrument().getUnderlyingSymbol();
                Position position = context.getAffectedPositions().get(symbol);
                if (position != null)
                    positions.add(position);
            }
        return positions;
    }

    /**
     * Classifies a balance by sign; ZERO keeps the default isNonNegotiable, which returns false,
     * so flat balances never reject.
     */
    private enum BalanceType {
        ZERO {
            @Override
            protected boolean check(double balance) {
                // NaN is treated as zero, so an unknown balance also never rejects.
                return Double.isNaN(balance) || TosMath.isZero(balance);
            }
        },
        POSITIVE {
            @Override
            protected boolean check(double balance) {
                return TosMath.isPositive(balance);
            }
            @Override
            public boolean isNonNegotiable(Balance balance, PositionMargining margining) {
                Instrument instrument = balance.getInstrument();
                double nonNegotiableBalance = balance.getInitialValues().getNonNegotiableBalance();
                // For a long balance the shortest resulting quantity of the instrument's component
                // must not fall below the non-negotiable amount; e.g. amount 100 with shortest
                // quantity 60 compares below and rejects, while 100 or more passes.
                double qty = margining.getShortestComponentQuantity(margining.getComponentIndex(instrument));
                return !Double.isNaN(nonNegotiableBalance) && !Double.isNaN(qty) &&
                    TosMath.compare(qty, nonNegotiableBalance) < 0;
            }
        },
        NEGATIVE {
            @Override
            protected boolean check(double balance) {
                return TosMath.isNegative(balance);
            }
            @Override
            public boolean isNonNegotiable(Balance balance, PositionMargining margining) {
                Instrument instrument = balance.getInstrument();
                double nonNegotiableBalance = balance.getInitialValues().getNonNegotiableBalance();
                // Mirror case for a short balance using the longest resulting quantity; e.g.
                // amount -50 with longest quantity -20 compares greater and rejects, while -50 or
                // lower passes.
                double qty = margining.getLongestComponentQuantity(margining.getComponentIndex(instrument));
                return !Double.isNaN(nonNegotiableBalance) && !Double.isNaN(qty) &&
                    TosMath.compare(qty, nonNegotiableBalance) > 0;
            }
        };

        protected abstract boolean check(double balance);

        public boolean isNonNegotiable(Balance balance, PositionMargining margining) {
            return false;
        }

        public static BalanceType parseBalanceType(Balance balance) {
            // Types are tried in declaration order, so NaN is caught by ZERO before the others;
            // the ZERO fallback covers a value no check accepts.
            for (BalanceType type : BalanceType.values())
                if (type.check(balance.getBalance()))
                    return type;
            return BalanceType.ZERO;
        }
    }
}
