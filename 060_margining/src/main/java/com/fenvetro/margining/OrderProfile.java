package com.fenvetro.margining;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Profit and loss at expiration of a set of orders filled at their limits, as a function of the
 * underlying price: the cost of the orders, the break-even underlying prices and the largest
 * profit and loss.
 * <p>
 * Legs on the underlying are worth their quantity times the underlying price, options their
 * intrinsic value at their coerced strike; legs on other instruments keep their current value.
 * The cost (limit costs converted by each order's rate), commissions and fees are subtracted.
 */
public class OrderProfile {
    private final Set<MarginableOrder> resultSet;
    private final double cost;
    private final double commission;
    private final double fee;
    private final boolean options;
    private final double maximum;
    private final double minimum;
    private final double[] points;

    private OrderProfile(Set<MarginableOrder> resultSet, double cost, double commission, double fee, boolean options,
        double maximum, double minimum, double[] points)
    {
        this.resultSet = resultSet;
        this.cost = cost;
        this.commission = commission;
        this.fee = fee;
        this.options = options;
        this.maximum = maximum;
        this.minimum = minimum;
        this.points = points;
    }

    /**
     * @param pricing current prices of legs not on the underlying.
     * @param underlying the underlying the profile is drawn against; null gives NaN extremes and
     * no break-even points.
     * @param commissions commission by order, in the target currency; missing means 0.
     * @param fees fee by order, in the target currency; missing means 0.
     * @param underlyingRate converts leg values from the underlying's currency to the target.
     * @param rates converts each order's limit cost to the target currency; missing means 1.
     */
    public static OrderProfile createProfile(GeneralPricing pricing, MarginableInstrument underlying,
        List<? extends MarginableOrder> orders, Map<? extends MarginableOrder, Double> commissions,
        Map<? extends MarginableOrder, Double> fees, double underlyingRate, Map<? extends MarginableOrder, Double> rates,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        CoercedStrikeCalculator csc = coercedStrikeCalculator != null ? coercedStrikeCalculator : CoercedStrikeCalculator.DEFAULT;
        Set<MarginableOrder> resultSet = new LinkedHashSet<>(orders);
        double cost = 0;
        double commission = 0;
        double fee = 0;
        boolean options = false;
        // P/L(S) = constant + slope * S + sum(calls[i] * max(0, S - K)) + sum(puts[i] * max(0, K - S))
        double constant = 0;
        double slope = 0;
        List<double[]> calls = new ArrayList<>();   // {strike, weight}
        List<double[]> puts = new ArrayList<>();
        String underlyingSymbol = underlying == null ? null : underlying.getSymbol();
        for (MarginableOrder order : resultSet) {
            double rate = valueOr(rates, order, 1);
            cost += order.getLimitCost(csc) * rate;
            commission += valueOr(commissions, order, 0);
            fee += valueOr(fees, order, 0);
            for (int k = 0; k < order.getComponentCount(); k++) {
                double qty = order.getCoercedComponentQuantity(k);
                MarginableInstrument mi = order.getMarginableInstrument(k);
                MarginableInstrumentType type = mi.getMarginableInstrumentType();
                boolean option = type != null && type.isOption();
                options |= option;
                if (qty == 0)
                    continue;
                if (option && underlyingSymbol != null && underlyingSymbol.equals(mi.getUnderlyingSymbol())) {
                    MarginableInstrument ul = mi.getUnderlyingInstrument();
                    double weight = qty * underlyingRate * (ul == null || ul == mi ? 1 : MarginingUtil.getValueFactor(ul));
                    (type == MarginableInstrumentType.CALL ? calls : puts).add(new double[] {mi.getCoercedStrike(csc), weight});
                } else if (!option && underlyingSymbol != null && underlyingSymbol.equals(mi.getSymbol())) {
                    slope += qty * underlyingRate * MarginingUtil.getValueFactor(mi);
                } else {
                    constant += qty * underlyingRate * MarginingUtil.getValueFactor(mi) * pricing.getPrice(mi);
                }
            }
        }
        constant -= cost + commission + fee;
        if (underlying == null)
            return new OrderProfile(resultSet, cost, commission, fee, options, Double.NaN, Double.NaN, new double[0]);

        TreeSet<Double> kinks = new TreeSet<>();
        kinks.add(0.0);
        for (double[] c : calls)
            kinks.add(Math.max(0, c[0]));
        for (double[] p : puts)
            kinks.add(Math.max(0, p[0]));
        double maximum = Double.NEGATIVE_INFINITY;
        double minimum = Double.POSITIVE_INFINITY;
        List<Double> points = new ArrayList<>();
        Double previous = null;
        for (double s : kinks) {
            double v = value(s, constant, slope, calls, puts);
            maximum = Math.max(maximum, v);
            minimum = Math.min(minimum, v);
            if (previous != null)
                addZero(points, previous, value(previous, constant, slope, calls, puts), s, v);
            else if (v == 0)
                points.add(s);
            previous = s;
        }
        // beyond the last strike the profile is a line with the slope of the calls and the underlying
        double last = kinks.last();
        double lastValue = value(last, constant, slope, calls, puts);
        double tailSlope = slope;
        for (double[] c : calls)
            tailSlope += c[1];
        if (tailSlope > 0)
            maximum = Double.POSITIVE_INFINITY;
        else if (tailSlope < 0)
            minimum = Double.NEGATIVE_INFINITY;
        if (tailSlope != 0 && -lastValue / tailSlope > 0)
            points.add(last - lastValue / tailSlope);
        double[] result = new double[points.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = points.get(i);
        return new OrderProfile(resultSet, cost, commission, fee, options, maximum, minimum, result);
    }

    private static void addZero(List<Double> points, double s0, double v0, double s1, double v1) {
        if (v1 == 0)
            points.add(s1);
        else if (v0 != 0 && (v0 < 0) != (v1 < 0))
            points.add(s0 + (s1 - s0) * v0 / (v0 - v1));
    }

    private static double value(double s, double constant, double slope, List<double[]> calls, List<double[]> puts) {
        double v = constant + slope * s;
        for (double[] c : calls)
            v += c[1] * Math.max(0, s - c[0]);
        for (double[] p : puts)
            v += p[1] * Math.max(0, p[0] - s);
        return v;
    }

    private static double valueOr(Map<? extends MarginableOrder, Double> map, MarginableOrder order, double missing) {
        Double value = map == null ? null : map.get(order);
        return value == null ? missing : value;
    }

    /**
     * @return the orders the profile is made of.
     */
    public Set<MarginableOrder> getResultSet() {
        return Collections.unmodifiableSet(resultSet);
    }

    /**
     * @return money the orders pay at their limits (negative for a credit).
     */
    public double getCost() {
        return cost;
    }

    public double getCommission() {
        return commission;
    }

    public double getFee() {
        return fee;
    }

    public boolean hasOptions() {
        return options;
    }

    /**
     * @return largest profit at expiration; positive infinity if unlimited.
     */
    public double getMaximum() {
        return maximum;
    }

    /**
     * @return largest loss at expiration as a negative amount; negative infinity if unlimited.
     */
    public double getMinimum() {
        return minimum;
    }

    /**
     * @return number of break-even underlying prices.
     */
    public int getPointCount() {
        return points.length;
    }

    public double getPoint(int index) {
        return points[index];
    }
}
