/*
 * Rejects orders of demo accounts that carry an open TDAU restriction and have the trading-cap
 * flag set on their identity, when the net liq of any underlying after the orders would exceed the
 * cap share of the account's net liq. getRejectCode first checks the cap ratio, the identity flag
 * and the account type and restriction. It then asks getNetLiqDeltaMap for the order effects per
 * underlying. That method takes its orders from collectMarginableOrders, values each leg with
 * calculateLegNetLiqBoost and adds each order's total into a NetLiqIncrementRecord. The record
 * keeps positive and negative totals apart, so orders in opposite directions never offset each
 * other.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.positionmargining.TDAValidationPositionMarginer;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rejects orders of TDAU restricted demo accounts when the net liq of an underlying after the orders
 * would exceed the trading cap ratio of the account's net liq.
 * New orders are analyzed together with the marginable working orders of the same underlyings.
 */
public final class TdauTradingCapExcessRule implements RejectRule {

    private static final double WILL_NOT_OCCUR = 0;

    @Override
    public RejectCode getRejectCode(OrderValidationContext context) {

        double tdauCapRatio = context.getGlobalParameters().getTdauCapRatio();
        // A cap ratio of Double.MAX_VALUE switches the rule off for every account.
        if (tdauCapRatio == Double.MAX_VALUE) {
            return RejectCode.OK;
        }

        Account account = context.getAccount();

        if (!account.getIdentity().isApplyTradingCap()) {
            return RejectCode.OK;
        }

        AccountType accountType = account.getType();
        Map<AccountRestriction, Long> restrictions = account.getOpenRestrictions();

        // Today's net liq is the denominator of every ratio below.
        double todayNetLiq = account.getNetLiq(0);

        if (accountType == AccountType.DEMO && restrictions.containsKey(AccountRestriction.TDAU)) {

            // With zero or negative account net liq the ratios would be undefined or have flipped
            // signs, so every order is rejected.
            if (todayNetLiq <= 0) {
                return RejectCode.TDAU_TRADING_CAP_EXCESS;
            }

            Map<Instrument, NetLiqIncrementRecord> netLiqDeltaMap = getNetLiqDeltaMap(context);

            for (Map.Entry<Instrument, NetLiqIncrementRecord> e : netLiqDeltaMap.entrySet()) {

                // Positions are looked up by the underlying's symbol; with no position the net liq
                // before is 0, so absRatioBefore is 0 and any worst ratio above the cap rejects.
                Position positionBefore = account.getPosition(e.getKey().getSymbol());
                double currentSymbolNetLiqBefore = positionBefore == null ?
                        WILL_NOT_OCCUR : positionBefore.getNetLiq();

                NetLiqIncrementRecord record = e.getValue();

                // Each side is tested alone as a worst case: with a position of 3000 and deltas of
                // +4000 and -1000, max after is 7000 and min after is 2000; a side without deltas
                // becomes 0.
                double currentSymbolMaxNetLiqAfter = record.hasPositiveDeltas() ?
                        currentSymbolNetLiqBefore + record.getPositiveValue() : WILL_NOT_OCCUR;

                double currentSymbolMinNetLiqAfter = record.hasNegativeDeltas() ?
                        currentSymbolNetLiqBefore + record.getNegativeValue() : WILL_NOT_OCCUR;

                double absRatioBefore = Math.abs(currentSymbolNetLiqBefore / todayNetLiq);
                double minRatioAfter = currentSymbolMinNetLiqAfter / todayNetLiq;
                double maxRatioAfter = currentSymbolMaxNetLiqAfter / todayNetLiq;

                /*
                * Only the bigger absolute ratio after the orders matters.
                * Pick it together with the corresponding net liq.
                */
                double worstAbsRatioAfter;
                double worstNetLiqAfter;

                // On a tie the max side wins.
                if (Math.abs(minRatioAfter) > Math.abs(maxRatioAfter)) {
                    worstAbsRatioAfter = Math.abs(minRatioAfter);
                    worstNetLiqAfter = currentSymbolMinNetLiqAfter;
                } else {
                    worstAbsRatioAfter = Math.abs(maxRatioAfter);
                    worstNetLiqAfter = currentSymbolMaxNetLiqAfter;
                }
                /*
                * Above the cap the orders are rejected when
                * 1. the worst ratio after the orders is bigger than the ratio before, or
                * 2. the net liq of the underlying changes its sign.
                * */
                if (worstAbsRatioAfter > tdauCapRatio) {
                    // Example: with net liq 10000, cap 0.5 and a position of 3000, a +4000 delta
                    // gives a ratio of 0.7, which is above both the cap and the 0.3 before, so the
                    // order is rejected.
                    if (worstAbsRatioAfter > absRatioBefore) {
                        return RejectCode.TDAU_TRADING_CAP_EXCESS;
                    } else {
                        // Example: with a position of 8000 (ratio 0.8) and a -14000 delta, min
                        // after is -6000 and the ratio is 0.6, which is above a 0.5 cap but not
                        // above 0.8; the product -6000 * 8000 is negative, so the sign flip
                        // rejects. A product of zero never triggers this branch.
                        if (worstNetLiqAfter * currentSymbolNetLiqBefore < WILL_NOT_OCCUR) {
                            return RejectCode.TDAU_TRADING_CAP_EXCESS;
                        }
                    }
                }
            }
            // Reached only when no underlying broke the cap.
            return RejectCode.OK;
        }
        return RejectCode.OK;
    }

    /**
     * Builds one NetLiqIncrementRecord per underlying instrument from the new orders together with
     * the working orders of the same underlyings; each order adds its summed leg values as one
     * delta.
     */
    private static Map<Instrument, NetLiqIncrementRecord> getNetLiqDeltaMap(OrderValidationContext context) {

        Map<Instrument, NetLiqIncrementRecord> netLiqDeltaMap = new HashMap<>();

        List<OrderData> marginableOrders = collectMarginableOrders(context);

        for (OrderData order : marginableOrders) {

            // The legs are valued before the underlying check, but orders without an underlying
            // are then skipped and never reach the map.
            double orderNetLiqEffect = 0;
            for (OrderLeg leg : order.getLegs()) {
                orderNetLiqEffect += calculateLegNetLiqBoost(leg, context.getInstrumentPricing());
            }

            Instrument currentUnderlying = order.getUnderlyingInstrument();
            if (currentUnderlying == null) {
                continue;
            }

            NetLiqIncrementRecord record = netLiqDeltaMap.get(currentUnderlying);
            if (record == null) {
                record = new NetLiqIncrementRecord();
                netLiqDeltaMap.put(currentUnderlying, record);
            }

            record.addDelta(orderNetLiqEffect);
        }
        return netLiqDeltaMap;
    }

    /**
     * Collects the new orders plus the account's marginable working orders for the non-future
     * underlyings of those orders; the list is returned with the working orders first and the new
     * orders last.
     */
    private static List<OrderData> collectMarginableOrders(OrderValidationContext context) {
        List<OrderData> newOrders = new ArrayList<>();
        Set<String> underlyingSymbols = new HashSet<>();
        for (OrderData order : context.getOrders()) {
            Instrument underlyingInstrument = order.getUnderlyingInstrument();
            // New orders without an underlying are kept, but they add no symbol for a
            // working-order lookup.
            if (underlyingInstrument == null) {
                newOrders.add(order);
                continue;
            }
            // Orders on a future underlying are left out completely, so neither they nor their
            // working orders are counted.
            if (!underlyingInstrument.isFuture()) {
                underlyingSymbols.add(underlyingInstrument.getSymbol());
                newOrders.add(order);
            }
        }
        List<OrderData> workingOrders = new ArrayList<>();
        for (String underlyingSymbol : underlyingSymbols) {
            workingOrders.addAll(context.getAccount().getOrderBook().getMarginableOrders(underlyingSymbol));
        }
        // Working orders go through TDAValidationPositionMarginer.filterReplacedOrders against the
        // new orders; the returned list must accept addAll.
        List<OrderData> marginableOrders = TDAValidationPositionMarginer.filterReplacedOrders(workingOrders, newOrders);
        marginableOrders.addAll(newOrders);

        return marginableOrders;
    }

    /**
     * Net liq effect of one leg as quantity times price times the instrument's DV, so its sign
     * follows the sign of the quantity.
     */
    private static double calculateLegNetLiqBoost(OrderLeg leg, InstrumentPricing instrumentPricing) {
        return leg.getQuantity() *
                instrumentPricing.getPrice(leg.getInstrument()) * leg.getInstrument().getDV();
    }

    /** Aggregates net liq delta from order legs */
    private static class NetLiqIncrementRecord {

        /**
         * Running sums kept as separate totals, so opposite orders don't net out.
         */
        private double positiveValue = WILL_NOT_OCCUR;
        private double negativeValue = WILL_NOT_OCCUR;

        /**
         * A delta of exactly zero takes the negative branch but leaves the sum unchanged, so
         * hasNegativeDeltas stays false unless a real negative delta arrives.
         */
        private void addDelta(double delta) {
            if (delta > WILL_NOT_OCCUR) {
                positiveValue += delta;
            } else {
                negativeValue += delta;
            }
        }

        private double getPositiveValue() {
            return positiveValue;
        }

        private double getNegativeValue() {
            return negativeValue;
        }

        private boolean hasPositiveDeltas() {
            return positiveValue > WILL_NOT_OCCUR;
        }

        private boolean hasNegativeDeltas() {
            return negativeValue < WILL_NOT_OCCUR;
        }
    }
}
