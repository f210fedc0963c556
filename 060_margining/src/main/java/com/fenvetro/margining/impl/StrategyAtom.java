package com.fenvetro.margining.impl;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginableQuantitiesAccumulator;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.kit.MarginingAtomBase;

import java.io.Serializable;

/**
 * The strategies the Reg T rules split a position into. Every strategy is defined for one share
 * of the underlying (one coerced unit) on each leg; its quantity in a dissection is the number of
 * such units.
 * <p>
 * Figures follow {@link com.fenvetro.margining.MarginingResult}: equity is the signed market
 * value of the legs, the buying power effect is equity less margin, and the liquidation threshold
 * is the initial requirement less the maintenance requirement.
 */
public abstract class StrategyAtom extends MarginingAtomBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Component indices of the legs, in the composite the atom is evaluated against.
     */
    protected final int[] legs;

    protected StrategyAtom(int... legs) {
        this.legs = legs;
    }

    /**
     * Signed quantity of the given leg per unit of the atom: 1 for long, -1 for short.
     */
    protected abstract double getLegRatio(int leg);

    /**
     * Adds the atom's use of day trading buying power: the value of underlying legs times the
     * underlying multiplier and the option requirement times the option multiplier, negated. Here
     * the first leg's, as an underlying: all that the underlying and covered strategies use.
     */
    public void accumulateDayTrade(MarginingPolynomialAccumulator acc, double qty, MarginingParameters param,
        MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        acc.addMarginCoef(legs[0], -param.getUnderlyingDTBPEffectMultiplier() * qty * factor(composite, legs[0]));
    }

    @Override
    public void accumulateQuantities(MarginableQuantitiesAccumulator quantities, double qty, double loanAvailable,
        MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        for (int i = 0; i < legs.length; i++)
            quantities.addCoercedQuantity(legs[i], -getLegRatio(i) * qty);
    }

    @Override
    public void acceptLegs(LegsVisitor lv) {
        for (int leg : legs)
            lv.visitLeg(leg);
    }

    @Override
    public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        StringBuilder sb = new StringBuilder(getStrategyName());
        for (int i = 0; i < legs.length; i++)
            sb.append(i == 0 ? " " : "/").append(composite.getMarginableInstrument(legs[i]).getSymbol());
        return sb.toString();
    }

    // ------------------------------------------------------------------ factories

    public static StrategyAtom longUnderlying(int index) {
        return new LongUnderlying(index);
    }

    public static StrategyAtom shortUnderlying(int index) {
        return new ShortUnderlying(index);
    }

    public static StrategyAtom longOption(int index) {
        return new LongOption(index);
    }

    public static StrategyAtom shortOption(int index) {
        return new ShortOption(index);
    }

    public static StrategyAtom coveredCall(int underlyingIndex, int callIndex) {
        return new CoveredCall(underlyingIndex, callIndex);
    }

    public static StrategyAtom coveredPut(int underlyingIndex, int putIndex) {
        return new CoveredPut(underlyingIndex, putIndex);
    }

    public static StrategyAtom spread(int longIndex, int shortIndex) {
        return new Spread(longIndex, shortIndex);
    }

    /**
     * @see MarginingUtil#createOrderCostAtom
     */
    public static MarginingAtomBase orderCost(MarginableOrder order, MarginableMapping mapping,
        CoercedStrikeCalculator coercedStrikeCalculator, boolean atMarket)
    {
        return new OrderCost(order, mapping, atMarket);
    }

    // ------------------------------------------------------------------ shared rules

    static MarginableInstrument instrument(MarginableComposite composite, int index) {
        return composite.getMarginableInstrument(index);
    }

    static double factor(MarginableComposite composite, int index) {
        return MarginingUtil.getValueFactor(instrument(composite, index));
    }

    /**
     * Money per point of the underlying's price for one coerced unit of an option.
     */
    static double underlyingFactor(MarginableComposite composite, int index) {
        MarginableInstrument mi = instrument(composite, index);
        MarginableInstrument underlying = mi.getUnderlyingInstrument();
        return underlying == null || underlying == mi ? 1 : MarginingUtil.getValueFactor(underlying);
    }

    static double strike(MarginableComposite composite, int index, CoercedStrikeCalculator coercedStrikeCalculator) {
        MarginableInstrument mi = instrument(composite, index);
        return mi.getCoercedStrike(coercedStrikeCalculator != null ? coercedStrikeCalculator : CoercedStrikeCalculator.DEFAULT);
    }

    static String kindName(MarginableComposite composite, int index) {
        MarginableInstrumentType type = instrument(composite, index).getMarginableInstrumentType();
        return type == null ? "STOCK" : type.name();
    }

    /**
     * Loan given to long underlying worth the value: the part above the requirement, capped by
     * the loan still available. Cash-only parameters lend nothing.
     */
    static double longLoan(double value, double loanAvailable, MarginingParameters param, boolean uncapped) {
        double pct = param.isCashOnly() ? 1 : param.getStockInitialPercentage();
        double loan = Math.max(0, (1 - pct) * value);
        return uncapped ? loan : Math.min(loan, Math.max(0, loanAvailable));
    }

    /**
     * Adds the buying power and liquidation threshold of a long underlying leg: its loan. With
     * simple forex margin (a pair of the account's currency, as USD/JPY) the figures are in the
     * pair's first currency, in which the pair is worth its quantity whatever its price.
     */
    static void accumulateLongUnderlying(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
        MarginingParameters param, MarginablePricing pricing, MarginableComposite composite, int index)
    {
        double f = factor(composite, index);
        double value = qty * f * (param.isForexSimpleMargin() ? 1 : pricing.getComponentPrice(index));
        double pct = param.isCashOnly() ? 1 : param.getStockInitialPercentage();
        acc.addEquityCoef(value);
        if (param.isForexSimpleMargin())
            acc.addFreeCoef((1 - pct) * value);
        else if (longLoan(value, loanAvailable, param, true) > Math.max(0, loanAvailable))
            acc.addFreeCoef(Math.max(0, loanAvailable));
        else
            acc.addMarginCoef(index, (1 - pct) * qty * f);
        if (!param.isCashOnly())
            acc.addFreeLiqThresholdCoef(Math.max(0, param.getStockInitialPercentage() - param.getStockMaintenancePercentage()) * value);
    }

    /**
     * Requirement per share of short stock at the given price and percentage: below price A the
     * greater of the price and fixed A, below price B the greater of the percentage and fixed B,
     * above that the percentage.
     *
     * @return {slope, intercept} of the requirement as a function of the price at this price.
     */
    static double[] shortRequirement(double price, double pct, MarginingParameters param) {
        if (price < param.getStockPriceA())
            return price >= param.getStockFixedA() ? new double[] {1, 0} : new double[] {0, param.getStockFixedA()};
        if (price < param.getStockPriceB())
            return pct * price >= param.getStockFixedB() ? new double[] {pct, 0} : new double[] {0, param.getStockFixedB()};
        return new double[] {pct, 0};
    }

    /**
     * Adds the buying power of a short underlying leg: its negative value and its requirement (with
     * simple forex margin, as of a long one, in the pair's first currency).
     */
    static void accumulateShortUnderlying(MarginingPolynomialAccumulator acc, double qty,
        MarginingParameters param, MarginablePricing pricing, MarginableComposite composite, int index)
    {
        double f = factor(composite, index);
        if (param.isForexSimpleMargin()) {
            acc.addEquityCoef(-qty * f);
            acc.addFreeCoef(-qty * f * (1 + param.getStockInitialPercentage()));
            return;
        }
        double price = pricing.getComponentPrice(index);
        acc.addEquityCoef(-qty * f * price);
        if (param.isCashOnly())
            acc.addIllegalSharesCoef(-qty);
        double[] initial = shortRequirement(price, param.getStockInitialPercentage(), param);
        acc.addMarginCoef(index, -qty * f * (1 + initial[0]));
        acc.addFreeCoef(-qty * f * initial[1]);
        double[] maintenance = shortRequirement(price, param.getStockMaintenancePercentage(), param);
        double initialReq = initial[0] * price + initial[1];
        double maintenanceReq = maintenance[0] * price + maintenance[1];
        acc.addFreeLiqThresholdCoef(Math.max(0, initialReq - maintenanceReq) * qty * f);
    }

    /**
     * Requirement per coerced share of an uncovered short option beyond its premium, as {slope,
     * intercept} in the underlying price at the given price: the greatest of percentage A of the
     * underlying less the out-of-the-money amount, percentage B of the underlying (call) or strike
     * (put), and the fixed amount.
     */
    static double[] nakedRequirement(boolean call, double underlying, double strike, MarginingParameters param) {
        double a = param.getOptionPercentageA();
        double b = param.getOptionPercentageB();
        double[] byA = call ?
            (underlying < strike ? new double[] {a + 1, -strike} : new double[] {a, 0}) :
            (underlying > strike ? new double[] {a - 1, strike} : new double[] {a, 0});
        double[] byB = call ? new double[] {b, 0} : new double[] {0, b * strike};
        double[] best = byA;
        if (value(byB, underlying) > value(best, underlying))
            best = byB;
        if (param.getOptionFixed() > value(best, underlying))
            best = new double[] {0, param.getOptionFixed()};
        return best;
    }

    static double value(double[] line, double x) {
        return line[0] * x + line[1];
    }

    static boolean isCall(MarginableComposite composite, int index) {
        return instrument(composite, index).getMarginableInstrumentType() == MarginableInstrumentType.CALL;
    }

    // ------------------------------------------------------------------ strategies

    static final class LongUnderlying extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        LongUnderlying(int index) {
            super(index);
        }

        @Override
        protected double getLegRatio(int leg) {
            return 1;
        }

        @Override
        public String getStrategyName() {
            return "LONG UNDERLYING";
        }

        @Override
        public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
            return "LONG " + kindName(composite, legs[0]) + " " + instrument(composite, legs[0]).getSymbol();
        }

        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            accumulateLongUnderlying(acc, qty, loanAvailable, param, pricing, composite, legs[0]);
        }

        @Override
        public double getLoan(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
            MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
        {
            return longLoan(qty * factor(composite, legs[0]) * pricing.getComponentPrice(legs[0]), loanAvailable, param, false);
        }
    }

    static final class ShortUnderlying extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        ShortUnderlying(int index) {
            super(index);
        }

        @Override
        protected double getLegRatio(int leg) {
            return -1;
        }

        @Override
        public String getStrategyName() {
            return "SHORT UNDERLYING";
        }

        @Override
        public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
            return "SHORT " + kindName(composite, legs[0]) + " " + instrument(composite, legs[0]).getSymbol();
        }

        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            accumulateShortUnderlying(acc, qty, param, pricing, composite, legs[0]);
        }
    }

    static final class LongOption extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        LongOption(int index) {
            super(index);
        }

        @Override
        protected double getLegRatio(int leg) {
            return 1;
        }

        @Override
        public String getStrategyName() {
            return "LONG OPTION";
        }

        @Override
        public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
            return "LONG " + kindName(composite, legs[0]) + " " + instrument(composite, legs[0]).getSymbol();
        }

        /**
         * Paid in full: equity and margin are both the option's value.
         */
        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            acc.addEquityCoef(qty * factor(composite, legs[0]) * pricing.getComponentPrice(legs[0]));
        }

        @Override
        public void accumulateDayTrade(MarginingPolynomialAccumulator acc, double qty, MarginingParameters param,
            MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
        {
            acc.addMarginCoef(legs[0], -param.getOptionDTBPEffectMultiplier() * qty * factor(composite, legs[0]));
        }
    }

    static final class ShortOption extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        ShortOption(int index) {
            super(index);
        }

        @Override
        protected double getLegRatio(int leg) {
            return -1;
        }

        @Override
        public String getStrategyName() {
            return "NAKED OPTION";
        }

        @Override
        public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
            return "NAKED " + kindName(composite, legs[0]) + " " + instrument(composite, legs[0]).getSymbol();
        }

        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            int i = legs[0];
            double f = factor(composite, i);
            acc.addEquityCoef(-qty * f * pricing.getComponentPrice(i));
            acc.addMarginCoef(i, -qty * f);
            double fu = underlyingFactor(composite, i);
            double[] req = nakedRequirement(isCall(composite, i), pricing.getUnderlyingPrice(),
                strike(composite, i, coercedStrikeCalculator), param);
            acc.addUnderlyingCoef(-qty * fu * req[0]);
            acc.addFreeCoef(-qty * fu * req[1]);
            if (param.isNoNaked() || param.isCashOnly())
                acc.addIllegalSharesCoef(-qty);
        }

        @Override
        public void accumulateDayTrade(MarginingPolynomialAccumulator acc, double qty, MarginingParameters param,
            MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
        {
            int i = legs[0];
            double m = param.getOptionDTBPEffectMultiplier();
            double fu = underlyingFactor(composite, i);
            double[] req = nakedRequirement(isCall(composite, i), pricing.getUnderlyingPrice(),
                strike(composite, i, coercedStrikeCalculator), param);
            acc.addMarginCoef(i, -m * qty * factor(composite, i));
            acc.addUnderlyingCoef(-m * qty * fu * req[0]);
            acc.addFreeCoef(-m * qty * fu * req[1]);
        }
    }

    /**
     * Long underlying with a short call on it: the stock carries its margin and the call needs
     * none.
     */
    static final class CoveredCall extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        CoveredCall(int underlyingIndex, int callIndex) {
            super(underlyingIndex, callIndex);
        }

        @Override
        protected double getLegRatio(int leg) {
            return leg == 0 ? 1 : -1;
        }

        @Override
        public String getStrategyName() {
            return "COVERED CALL";
        }

        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            accumulateLongUnderlying(acc, qty, loanAvailable, param, pricing, composite, legs[0]);
            double f = factor(composite, legs[1]);
            acc.addEquityCoef(-qty * f * pricing.getComponentPrice(legs[1]));
            acc.addMarginCoef(legs[1], -qty * f);
        }

        @Override
        public double getLoan(double qty, double loanAvailable, MarginingParameters param, MarginablePricing pricing,
            MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
        {
            return longLoan(qty * factor(composite, legs[0]) * pricing.getComponentPrice(legs[0]), loanAvailable, param, false);
        }
    }

    /**
     * Short underlying with a short put on it: the stock carries its margin and the put needs
     * none.
     */
    static final class CoveredPut extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        CoveredPut(int underlyingIndex, int putIndex) {
            super(underlyingIndex, putIndex);
        }

        @Override
        protected double getLegRatio(int leg) {
            return -1;
        }

        @Override
        public String getStrategyName() {
            return "COVERED PUT";
        }

        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            accumulateShortUnderlying(acc, qty, param, pricing, composite, legs[0]);
            double f = factor(composite, legs[1]);
            acc.addEquityCoef(-qty * f * pricing.getComponentPrice(legs[1]));
            acc.addMarginCoef(legs[1], -qty * f);
        }
    }

    /**
     * A short option covered by a long option of the same kind expiring no earlier. The margin is
     * the net value plus the most the pair can lose at the strikes: for calls the amount the long
     * strike is above the short one, for puts the amount it is below.
     */
    static final class Spread extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        Spread(int longIndex, int shortIndex) {
            super(longIndex, shortIndex);
        }

        @Override
        protected double getLegRatio(int leg) {
            return leg == 0 ? 1 : -1;
        }

        @Override
        public String getStrategyName() {
            return "SPREAD";
        }

        @Override
        public String getSpecificStrategyName(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
            MarginableInstrument l = instrument(composite, legs[0]);
            MarginableInstrument s = instrument(composite, legs[1]);
            String name;
            if (l.getExpirationDayId() == s.getExpirationDayId())
                name = "VERTICAL";
            else if (strike(composite, legs[0], coercedStrikeCalculator) == strike(composite, legs[1], coercedStrikeCalculator))
                name = "CALENDAR";
            else
                name = "DIAGONAL";
            return name + " " + l.getSymbol() + "/" + s.getSymbol();
        }

        double getLossPerUnit(MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
            double longStrike = strike(composite, legs[0], coercedStrikeCalculator);
            double shortStrike = strike(composite, legs[1], coercedStrikeCalculator);
            double diff = isCall(composite, legs[1]) ? longStrike - shortStrike : shortStrike - longStrike;
            return Math.max(0, diff) * underlyingFactor(composite, legs[1]);
        }

        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            double fl = factor(composite, legs[0]);
            double fs = factor(composite, legs[1]);
            double equity = qty * (fl * pricing.getComponentPrice(legs[0]) - fs * pricing.getComponentPrice(legs[1]));
            double loss = qty * getLossPerUnit(composite, coercedStrikeCalculator);
            acc.addEquityCoef(equity);
            if (equity + loss >= 0) {
                acc.addFreeCoef(-loss);
            } else {
                // the pair is worth less than it can lose: no margin, the equity alone
                acc.addMarginCoef(legs[0], qty * fl);
                acc.addMarginCoef(legs[1], -qty * fs);
            }
        }

        @Override
        public void accumulateDayTrade(MarginingPolynomialAccumulator acc, double qty, MarginingParameters param,
            MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
        {
            double m = param.getOptionDTBPEffectMultiplier();
            acc.addMarginCoef(legs[0], -m * qty * factor(composite, legs[0]));
            acc.addMarginCoef(legs[1], m * qty * factor(composite, legs[1]));
            acc.addFreeCoef(-m * qty * getLossPerUnit(composite, coercedStrikeCalculator));
        }
    }

    /**
     * The cash a working order pays when filled, per unit of its quantity: its limit cost, or the
     * value of its legs at current prices (also for an order without a limit, such as a stop).
     */
    static final class OrderCost extends StrategyAtom {
        private static final long serialVersionUID = 1L;

        private final MarginableOrder order;
        private final boolean atMarket;

        OrderCost(MarginableOrder order, MarginableMapping mapping, boolean atMarket) {
            super(mapLegs(order, mapping));
            this.order = order;
            this.atMarket = atMarket;
        }

        private static int[] mapLegs(MarginableOrder order, MarginableMapping mapping) {
            int[] legs = new int[order.getComponentCount()];
            for (int k = 0; k < legs.length; k++)
                legs[k] = mapping == null ? k : mapping.getComponentIndex(order.getMarginableInstrument(k));
            return legs;
        }

        @Override
        protected double getLegRatio(int leg) {
            return 0;
        }

        @Override
        public MarginableOrder getOrder() {
            return order;
        }

        @Override
        public String getStrategyName() {
            return "ORDER";
        }

        @Override
        public void accumulatePolynomial(MarginingPolynomialAccumulator acc, double qty, double loanAvailable,
            MarginingParameters param, MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
        {
            // A futures order pays no cash when filled: futures are settled by their marks.
            if (isOnly(MarginableInstrumentType.FUTURE))
                return;
            // Nor does a forex order: the pair's cost is carried in its position, so the cost is
            // taken from the equity the order adds as well, and its margin is its requirement.
            double equity = isOnly(MarginableInstrumentType.FOREX) ? 1 : 0;
            // With simple forex margin the order's cost is in the pair's first currency: its
            // quantity at market, its limit cost at the pair's price.
            if (param.isForexSimpleMargin() && legs.length == 1 && legs[0] >= 0) {
                double limitCost = order.getLimitCost(coercedStrikeCalculator);
                double cost = qty * (atMarket || Double.isNaN(limitCost) ? order.getCoercedComponentQuantity(0)
                    * MarginingUtil.getValueFactor(order.getMarginableInstrument(0)) : limitCost / pricing.getComponentPrice(legs[0]));
                acc.addFreeCoef(-cost);
                acc.addEquityCoef(-equity * cost);
            } else if (atMarket || Double.isNaN(order.getLimitCost(coercedStrikeCalculator))) {
                for (int k = 0; k < legs.length; k++) {
                    if (legs[k] >= 0) {
                        double units = qty * order.getCoercedComponentQuantity(k)
                            * MarginingUtil.getValueFactor(order.getMarginableInstrument(k));
                        acc.addMarginCoef(legs[k], -units);
                        acc.addEquityCoef(-equity * units * pricing.getComponentPrice(legs[k]));
                    }
                }
            } else {
                acc.addFreeCoef(-qty * order.getLimitCost(coercedStrikeCalculator));
                acc.addEquityCoef(-equity * qty * order.getLimitCost(coercedStrikeCalculator));
            }
        }

        @Override
        public void accumulateDayTrade(MarginingPolynomialAccumulator acc, double qty, MarginingParameters param,
            MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
        {
        }

        private boolean isOnly(MarginableInstrumentType type) {
            for (int k = 0; k < order.getComponentCount(); k++) {
                if (order.getMarginableInstrument(k).getMarginableInstrumentType() != type)
                    return false;
            }
            return order.getComponentCount() > 0;
        }
    }
}
