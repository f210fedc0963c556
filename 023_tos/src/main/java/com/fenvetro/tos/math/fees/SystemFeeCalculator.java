/*
 * Computes regulatory and system fees: the SEC fee on sold value, the ORF on option legs, option
 * and equity exchange fees through ExchangeFeeCalculator, and a flat MSO charge. Rates come from
 * SystemFeeRates. The per-leg methods return maps keyed by leg index, and the calculate overloads
 * add those maps up. When no execution is given, one is built from the order for its full
 * quantity. A null ExchangeFeeCalculator makes both exchange fees zero or empty.
 */
package com.fenvetro.tos.math.fees;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.SystemFeeRates;
import com.fenvetro.tos.data.TosFees;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SystemFeeCalculator {
    private static final Logging log = Logging.getLogging(SystemFeeCalculator.class);
    /**
     * Floors applied to each charged leg, in dollars.
     */
    private static final double SEC_MIN_FEE = 0.01;
    private static final double ORF_MIN_FEE = 0.01;

    private final SystemFeeRates rates;
    private final CurrencyConverter converter;
    private final ExchangeFeeCalculator exchangeFeeCalculator;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public SystemFeeCalculator(SystemFeeRates rates, CurrencyConverter converter,
        ExchangeFeeCalculator exchangeFeeCalculator, CoercedStrikeCalculator coercedStrikeCalculator) {

        this.rates = rates;
        this.converter = converter;
        this.exchangeFeeCalculator = exchangeFeeCalculator;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public double calculate(TosFees.FeeType type, OrderData order, ExecutionData execution) {
        return summarizeLegFees(calculateByLegs(type, order, execution));
    }

    public double calculate(TosFees.FeeType type, OrderData order) {
        return summarizeLegFees(calculateByLegs(type, order));
    }

    public Map<Integer, Double> calculateByLegs(TosFees.FeeType type, OrderData order) {
        // Builds an execution for the whole order quantity, so fees are computed as if the order
        // filled completely.
        return calculateByLegs(type, order, new ExecutionData(order, coercedStrikeCalculator, order.getQuantity()));
    }

    /**
     * The SEC entry sits under key 0 and holds the total over all legs, not a per-leg value. MSO
     * and EQUITY_EXCHANGE are not handled here; they go through calculateByOrder, and this method
     * throws for them.
     */
    public Map<Integer, Double> calculateByLegs(TosFees.FeeType type, OrderData order, ExecutionData execution) {
        if (type == TosFees.FeeType.SEC) {
            return Collections.singletonMap(0, calculateSECFee(execution));
        } else if (type == TosFees.FeeType.OR) {
            return calculateORFByLegs(order, execution);
        } else if (type == TosFees.FeeType.OPTION_EXCHANGE) {
            return exchangeFeeCalculator != null ?
                exchangeFeeCalculator.calculateOptionsExchangeFeeByLegs(execution, order) :
                Collections.emptyMap();
        } else {
            log.warn("Unsupported fee type [" + type + "] in SystemFeeCalculator");
            throw new UnsupportedOperationException("Unsupported fee type = " + type);
        }
    }

    public double calculateByOrder(TosFees.FeeType type, OrderData order) {
        if (type == TosFees.FeeType.MSO) {
            return calculateMso(order);
        } else if (type == TosFees.FeeType.EQUITY_EXCHANGE) {
            return exchangeFeeCalculator != null ? exchangeFeeCalculator.calculateEquityExchangeFee(order) : 0.0;
        } else {
            throw new UnsupportedOperationException("Unsupported fee type = " + type);
        }
    }

    /**
     * The result is indexed by execution leg. It stays all zeros when the SEC rate is zero, when
     * the underlying is missing or not an equity, and for every leg that is not a sale.
     */
    public double[] calculateSECFeeByLegs(ExecutionData execution) {
        double[] cost = new double[execution.getLegsCount()];
        double secRate = rates.getRate(SystemFeeRates.RateNames.SEC_RATE);
        if (secRate == 0.0) {
            return cost;
        }

        Instrument underlying = execution.getUnderlyingInstrument();
        if (underlying == null || !underlying.getType().isEquity()) {
            return cost;
        }

        // The SEC rate is charged per million USD of sold value
        for (int i = 0; i < execution.getLegsCount(); i++) {
            ExecutionLeg leg = execution.getLeg(i);
            // Only legs with a negative quantity are charged. For example, 50,000 USD of converted
            // value at a rate of 27.8 gives 50000 × 27.8 / 1e6 = 1.39, and a result below 0.01 is
            // raised to 0.01.
            if (leg.getQuantity() < 0) {
                cost[i] = roundEvenCents(Math.max(SEC_MIN_FEE,
                    converter.convert(execution.getCurrency(), Currency.USD, -leg.getCost()) * secRate / 1e6));
            }
        }
        return cost;
    }

    private double calculateSECFee(ExecutionData execution) {
        double result = 0d;
        for (double cost : calculateSECFeeByLegs(execution)) {
            // Each leg is already rounded, and rounding the sum again removes floating-point drift
            // from the addition.
            result += roundEvenCents(cost);
        }
        return roundEvenCents(result);
    }

    /**
     * Returns an empty map when the effective rate is zero or nothing on the order has filled;
     * otherwise only non-future option legs get an entry.
     */
    private Map<Integer, Double> calculateORFByLegs(OrderData order, ExecutionData execution) {
        double rate = getEffectiveRateForOrder(order);
        if (rate == 0.0) {
            return Collections.emptyMap();
        }

        if (order.getFilledQuantity() == 0) {
            return Collections.emptyMap();
        }

        // The share of the order covered by this execution. For example, 4 filled out of 10 gives
        // 0.4, so a leg of 10 at a rate of 0.02 is charged 10 × 0.4 × 0.02 = 0.08.
        double filledRate = execution.getQuantity() / order.getQuantity();
        Map<Integer, Double> result = new HashMap<>();
        for (int i = 0; i < order.getLegs().size(); i++) {
            OrderLeg leg = order.getLeg(i);
            if (leg.getInstrument().isNonFutureOption()) {
                double chargedQtyByLeg = Math.abs(leg.getQuantity()) * filledRate * rate;
                result.put(i, roundEvenCents(Math.max(ORF_MIN_FEE, chargedQtyByLeg)));
            }
        }
        return result;
    }

    /**
     * Charges the flat MSO rate once per order, and only for a sellout with at least one equity or
     * option leg.
     */
    private double calculateMso(OrderData order) {
        if (order.isSellout() && order.getLegs().stream()
            .map(OrderLeg::getInstrument)
            .anyMatch(SystemFeeCalculator::isMsoEligible)) {
            return rates.getRate(SystemFeeRates.RateNames.MSO_RATE);
        }
        return 0.0;
    }

    private static boolean isMsoEligible(Instrument instrument) {
        return instrument.isEquity() || instrument.isOption();
    }

    private static double summarizeLegFees(Map<Integer, Double> tafValues) {
        return tafValues.values().stream()
            .mapToDouble(Double::doubleValue)
            .sum();
    }

    /**
     * Uses the GST rate of the account's clearing firm only when the account's rep code is in the
     * list; any other account gets 0.
     */
    public static double getGSTComissionRate(Account account, Set<String> gstRepList, GlobalParameters gp) {
        if (gstRepList.contains(account.getRepCode())) {
            SystemFeeRates rates = gp.getSystemFeeRates(account.getClearingFirm());
            return rates.getRate(SystemFeeRates.RateNames.GST_RATE);
        }
        return 0.0;
    }

    /**
     * A single mini-option leg puts the whole order on the mini ORF rate, but only when that rate
     * is non-zero; otherwise the regular ORF rate applies.
     */
    private double getEffectiveRateForOrder(OrderData order) {
        if (rates.getRate(SystemFeeRates.RateNames.MINI_ORF_RATE) != 0.0 && isMiniOptionOrder(order)) {
            return rates.getRate(SystemFeeRates.RateNames.MINI_ORF_RATE);
        }
        return rates.getRate(SystemFeeRates.RateNames.ORF_RATE);
    }

    private static boolean isMiniOptionOrder(OrderData order) {
        for (OrderLeg leg : order.getLegs()) {
            if (leg.getInstrument().isMiniOption()) {
                return true;
            }
        }
        return false;
    }

    public static double roundEvenCents(double value) {
        return TosMath.round(value, 2);
    }
}
