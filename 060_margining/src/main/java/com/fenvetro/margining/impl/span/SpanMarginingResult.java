package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;
import com.fenvetro.margining.impl.scenario.TOSMLScenarioCalculationStrategy;
import com.fenvetro.margining.impl.scenario.TOSMLWorstRiskSelector;
import com.fenvetro.margining.impl.scenario.WorstRiskSelector;
import com.fenvetro.margining.kit.MarginingAtomBase;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.margining.kit.span.data.ScanRange;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.MarginParameterMathModel;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.SpanNetDelta;
import com.fenvetro.tos.util.FuturesExpiration;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * SPAN margin: the worst of the 16 standard risk scenarios of a combined commodity. Scenarios 1-14
 * move the futures price by 0, 1/3, 2/3 and 3/3 of the price scan range up and down with the
 * volatility up and down; scenarios 15 and 16 move it by the extreme move multiplier times the range
 * with steady volatility and count only the covered fraction of the loss.
 * <p>
 * Scenario figures of the results are profits and losses (negative for a loss); minimums and
 * spread charges are kept with the same sign. The margin of a scenario is the loss scaled by the
 * intraday rate and the account factor, at least the minimum, plus the cost of risky orders.
 */
public abstract class SpanMarginingResult<R extends SpanMarginingResult.SpanResult> extends ScenarioBasedMarginingResult<R> {
    private static final long serialVersionUID = 1L;

    public static final int SCENARIO_COUNT = 16;

    /**
     * Price move of each scenario in scan ranges; the last two are multiplied by the extreme move
     * multiplier.
     */
    private static final double[] PRICE_MOVES = {0, 0, 1 / 3.0, 1 / 3.0, -1 / 3.0, -1 / 3.0, 2 / 3.0, 2 / 3.0,
        -2 / 3.0, -2 / 3.0, 1, 1, -1, -1, 1, -1};
    private static final int[] VOLATILITY_OFFSETS = {1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 0, 0};
    private static final double DEFAULT_EXTREME_MOVE_MULTIPLIER = 3;
    private static final double DEFAULT_EXTREME_MOVE_COVERED_FRACTION = 0.35;

    /**
     * Figures of one set of positions in the 16 scenarios.
     */
    public abstract static class SpanResult extends Result {
        private static final long serialVersionUID = 1L;

        protected final double[] futurePrices = new double[SCENARIO_COUNT];
        protected double equity;
        protected double minimum;
        protected double positiveDelta;
        protected double negativeDelta;
        protected double riskyOrdersCost;

        /**
         * Zeroes every figure.
         */
        protected void clear() {
            Arrays.fill(futurePrices, 0);
            equity = 0;
            minimum = 0;
            positiveDelta = 0;
            negativeDelta = 0;
            riskyOrdersCost = 0;
        }

        public double getFuturePrice(int scenarioIndex) {
            return futurePrices[scenarioIndex];
        }

        public void setFuturePrice(int scenarioIndex, double price) {
            futurePrices[scenarioIndex] = price;
        }

        @Override
        public double getEquity() {
            return equity;
        }

        public void setEquity(double equity) {
            this.equity = equity;
        }

        /**
         * @return the least loss (negative or zero) the result is charged whatever the scenarios.
         */
        @Override
        public double getMinimum() {
            return minimum;
        }

        public void setMinimum(double minimum) {
            this.minimum = minimum;
        }

        public double getPositiveDelta() {
            return positiveDelta;
        }

        public void setPositiveDelta(double positiveDelta) {
            this.positiveDelta = positiveDelta;
        }

        /**
         * @return sum of the negative deltas, negative or zero.
         */
        public double getNegativeDelta() {
            return negativeDelta;
        }

        public void setNegativeDelta(double negativeDelta) {
            this.negativeDelta = negativeDelta;
        }

        /**
         * @return buying power effect of the cash the risky orders pay, negative for a debit.
         */
        public double getRiskyOrdersCost() {
            return riskyOrdersCost;
        }

        public void setRiskyOrdersCost(double riskyOrdersCost) {
            this.riskyOrdersCost = riskyOrdersCost;
        }
    }

    /**
     * Pricing of options on futures: Black's model on the futures price, no interest or yield,
     * volatility from the calculator.
     */
    public static class SpanPricingParameters extends BasicPricingParameters {
        private static final long serialVersionUID = 1L;

        public SpanPricingParameters(ScenarioBasedVolatilityCalculator volatilityCalculator) {
            super(volatilityCalculator);
        }

        @Override
        public PricingParameters preparePricingParameters(MarginingContext context, PricingParameters fpp,
            MarginableInstrument instrument, CoercedStrikeCalculator coercedStrikeCalculator)
        {
            fpp.setInterestRate(0);
            fpp.setYield(0);
            fpp.setDaysToExpiration(instrument.getDaysToExpirationMillis(TradingTime.getMillis()));
            fpp.setPut(instrument.getMarginableInstrumentType() == MarginableInstrumentType.PUT);
            fpp.setStrike(instrument.getCoercedStrike(coercedStrikeCalculator));
            fpp.setUnderlyingFactor(1);
            fpp.setVolatility(calculateImpliedVolatility(context, instrument, coercedStrikeCalculator,
                fpp.getInterestRate(), fpp.getYield(), fpp.getRootPrice(), fpp.getDaysToExpiration()));
            fpp.fitInRange();
            return fpp;
        }
    }

    protected final FuturesMarginProfileParameters fmpp;
    protected final double accountFactor;
    protected final boolean intradayAllowed;
    protected final SpanCalculationStrategy spanCalculationStrategy;
    protected final boolean deliveryChargeAllowed;
    protected final TimeProvider timeProvider;

    protected CombinedCommodity commodity;
    protected RiskArrayParameters riskArrayParameters;
    /**
     * Spread charge per delta scaling factor, negative (a loss) or zero.
     */
    protected double spreadCharge;
    /**
     * Added to the scenario values (negative adds loss) so that a combined commodity's total comes
     * out as its rounded whole.
     */
    protected double additionalRiskValue;
    protected transient CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Null strategies are replaced by the TOSML ones; a null time provider by the machine's clock.
     */
    protected SpanMarginingResult(MarginableMapping mapping, MarginableComposite composite, MarginablePosition position,
        List<? extends MarginableOrder> orders, FuturesMarginProfileParameters fmpp, double accountFactor,
        boolean intradayAllowed, SpanCalculationStrategy spanCalculationStrategy,
        ScenarioCalculationStrategy scenarioCalculationStrategy, WorstRiskSelector worstRiskSelector,
        boolean deliveryChargeAllowed, TimeProvider timeProvider)
    {
        super(mapping, composite, position, orders,
            scenarioCalculationStrategy != null ? scenarioCalculationStrategy : new TOSMLScenarioCalculationStrategy(),
            worstRiskSelector != null ? worstRiskSelector : new TOSMLWorstRiskSelector());
        this.fmpp = fmpp;
        this.accountFactor = accountFactor;
        this.intradayAllowed = intradayAllowed;
        this.spanCalculationStrategy = spanCalculationStrategy != null ? spanCalculationStrategy : new TOSMLSpanCalculationStrategy();
        this.deliveryChargeAllowed = deliveryChargeAllowed;
        this.timeProvider = timeProvider != null ? timeProvider : TimeProvider.DEFAULT;
    }

    protected abstract R createEmptySpanResult();

    /**
     * @return an array for the orders' results, one slot per order.
     */
    protected abstract R[] createEmptyOrdersResults();

    /**
     * Adds the position's result to the cleared total.
     */
    protected abstract void copyPositionIntoTotal();

    /**
     * Adds the risky order's scenario figures to the total.
     */
    protected abstract void copyOrderRiskArraysIntoTotal(MarginableOrder order);

    /**
     * Runs the calculation for the commodity with its risk array parameters; without either the
     * result stays uninitialized.
     */
    public void recalculateRiskArrays(MarginablePricing pricing, CombinedCommodity commodity,
        RiskArrayParameters riskArrayParameters, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        this.commodity = commodity;
        this.riskArrayParameters = riskArrayParameters;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        spreadCharge = 0;
        additionalRiskValue = 0;
        worstLossIndex = Integer.MIN_VALUE;
        recalculateRiskArrays(pricing, coercedStrikeCalculator);
    }

    @Override
    protected boolean initialize(CoercedStrikeCalculator coercedStrikeCalculator) {
        if (commodity == null || riskArrayParameters == null)
            return false;
        totalResult = createEmptySpanResult();
        positionResult = createEmptySpanResult();
        ordersResults = createEmptyOrdersResults();
        ordersCost = new MarginingAtomBase[orders.size()];
        for (int k = 0; k < orders.size(); k++) {
            ordersResults[k] = createEmptySpanResult();
            ordersCost[k] = MarginingUtil.createOrderCostAtom(orders.get(k), mapping, coercedStrikeCalculator, false);
        }
        return true;
    }

    @Override
    protected void prepareCalculationContext() {
        super.prepareCalculationContext();
        spanCalculationStrategy.initialize(scenarioCalculationContext, scenarioCalculationStrategy);
    }

    /**
     * The total is the position plus every order that is not riskless in the scenario; without a
     * riskless strategy every order is risky.
     */
    @Override
    public void rebuildResult(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex) {
        if (!initialized)
            return;
        totalResult.clear();
        copyPositionIntoTotal();
        for (int k = 0; k < orders.size(); k++) {
            MarginableOrder order = orders.get(k);
            if (risklessStrategy == null || !risklessStrategy.isRiskless(order, coercedStrikeCalculator, scenarioIndex)) {
                copyOrderRiskArraysIntoTotal(order);
                spanCalculationStrategy.processRiskyOrder(pricing, coercedStrikeCalculator, totalResult, k, scenarioIndex);
            }
        }
    }

    /**
     * @return the order's result, null if the order is not one of this result's.
     */
    public R getOrderResult(MarginableOrder order) {
        int index = orders.indexOf(order);
        return index < 0 || ordersResults == null ? null : ordersResults[index];
    }

    /**
     * @return true once a calculation has run with a commodity and its parameters.
     */
    boolean isCalculated() {
        return initialized;
    }

    /**
     * @return buying power effect of the cash the order pays at the prices, negative for a debit.
     */
    double calculateOrderCost(int orderIndex, MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        if (!initialized)
            return 0;
        return scenarioCalculationStrategy.calculateOrderCost(ordersCost[orderIndex], null, pricing, composite, coercedStrikeCalculator);
    }

    /**
     * @return the account factor times the rate of the intraday margin in force.
     */
    @Override
    public double getRiskFinalMultiplier() {
        return accountFactor * getUnderlyingRiskFactor(false);
    }

    /**
     * @param regular ignore intraday margin
     * @return the total's result in the scenario with its spread charge, scaled by the intraday
     * rate; negative for a loss.
     */
    protected double generateRawMaximalRisk(boolean regular, int scenario) {
        double rate = getUnderlyingRiskFactor(regular);
        return rate * totalResult.getRisk(scenario) + rate * spreadCharge * getDeltaScalingFactor();
    }

    /**
     * @param regular ignore intraday margin
     * @return the scenario's figure as a loss (negative): the scaled risk or the minimum, whichever
     * is worse, plus the cost of the risky orders; NaN without a calculation or scenario.
     */
    public double calculateMaximalRisk(boolean regular, int scenario) {
        if (!initialized || scenario < 0 || scenario >= getScenarioCount())
            return Double.NaN;
        double risk = generateRawMaximalRisk(regular, scenario) * accountFactor + additionalRiskValue;
        double minimum = totalResult.getMinimum() * accountFactor;
        return Math.min(risk, minimum) + totalResult.getRiskyOrdersCost();
    }

    /**
     * @param regular ignore intraday margin
     * @return the rate of the intraday margin if it is in force, else 1.
     */
    protected double getUnderlyingRiskFactor(boolean regular) {
        if (!isIntradayMargin(regular))
            return 1;
        FuturesMarginProfileParameter parameter = FuturesMarginProfileParameter.FUTURES_INTRADAY_MARGIN;
        MarginingContext context = getMarginingContext();
        double rate = fmpp.getValue(parameter);
        return context == null ? rate : MarginParameterMathModel.adjustValue(rate, parameter, context.getMarginLimits());
    }

    /**
     * @return true if intraday margin is allowed, not excluded and the time is within its hours.
     */
    protected boolean isIntradayMargin(boolean regular) {
        if (regular || !intradayAllowed || fmpp == null)
            return false;
        long now = timeProvider.getTime();
        return getStartTime() <= now && now < getEndTime();
    }

    protected long getStartTime() {
        return getTime(FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME);
    }

    protected long getEndTime() {
        return getTime(FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME);
    }

    /**
     * @return today's time of the profile's time parameter (the parameter's default if the profile
     * has none).
     */
    protected long getTime(FuturesMarginProfileParameter parameter) {
        Date time = fmpp.getTimeValue(parameter);
        long offset = time != null ? time.getTime() : parameter.getDefaultValue().getTimeInMillis();
        return Timing.CST.getByTime(timeProvider.getTime()).day_start + offset;
    }

    protected double getDeltaScalingFactor() {
        double factor = riskArrayParameters == null ? 0 : riskArrayParameters.getDeltaScalingFactor();
        return factor > 0 ? factor : 1;
    }

    @Override
    public int getScenarioCount() {
        return SCENARIO_COUNT;
    }

    /**
     * @return margin of the scenario at the current intraday rate.
     */
    @Override
    public double getMargin(int scenarioIndex) {
        return -calculateMaximalRisk(false, scenarioIndex);
    }

    /**
     * @return the scenario's result (negative for a loss) with the additional risk value.
     */
    @Override
    public double getScenarioValue(int scenarioIndex) {
        return getRawScenarioValue(scenarioIndex) + additionalRiskValue;
    }

    /**
     * @return the scenario's result (negative for a loss) scaled by the intraday rate and the
     * account factor, without minimum, orders' cost or additional value.
     */
    public double getRawScenarioValue(int scenarioIndex) {
        if (!initialized || scenarioIndex < 0 || scenarioIndex >= getScenarioCount())
            return Double.NaN;
        return generateRawMaximalRisk(false, scenarioIndex) * accountFactor;
    }

    /**
     * @return the least margin, scaled by the account factor.
     */
    @Override
    public double getMinimum() {
        return initialized ? 0 - totalResult.getMinimum() * accountFactor : Double.NaN;
    }

    /**
     * @return margin of the worst scenario without intraday margin.
     */
    public double getRegularMargin() {
        if (!initialized)
            return Double.NaN;
        int worst = worstLossIndex != Integer.MIN_VALUE ? worstLossIndex
            : getWorstRiskIndex(riskContext.getPricing(), coercedStrikeCalculator);
        return -calculateMaximalRisk(true, worst);
    }

    public double getRegularBPEffect(CoercedStrikeCalculator coercedStrikeCalculator) {
        return getEquity(riskContext.getPricing(), composite, coercedStrikeCalculator) - getRegularMargin();
    }

    /**
     * @return -1 if the scenario moves volatility down, 1 up, 0 if it keeps it.
     */
    public int getVolatilityOffset(int scenarioIndex) {
        return VOLATILITY_OFFSETS[scenarioIndex];
    }

    /**
     * @return the price move of the scenario in price scan ranges.
     */
    protected double getPriceMove(int scenarioIndex) {
        double move = PRICE_MOVES[scenarioIndex];
        return isExtremeScenario(scenarioIndex) ? move * getExtremeMoveMultiplier() : move;
    }

    protected boolean isExtremeScenario(int scenarioIndex) {
        return scenarioIndex >= 14;
    }

    protected double getExtremeMoveMultiplier() {
        double multiplier = riskArrayParameters == null ? 0 : riskArrayParameters.getExtremeMoveMultiplier();
        return multiplier > 0 ? multiplier : DEFAULT_EXTREME_MOVE_MULTIPLIER;
    }

    /**
     * @return the part of the extreme scenarios' result that counts.
     */
    protected double getExtremeMoveCoveredFraction() {
        double fraction = riskArrayParameters == null ? 0 : riskArrayParameters.getExtremeMoveCoveredFraction();
        return fraction > 0 ? fraction : DEFAULT_EXTREME_MOVE_COVERED_FRACTION;
    }

    /**
     * @return the weight of the scenario's result: the covered fraction for the extreme scenarios.
     */
    protected double getScenarioWeight(int scenarioIndex) {
        return isExtremeScenario(scenarioIndex) ? getExtremeMoveCoveredFraction() : 1;
    }

    /**
     * @return the price range of the futures (by its expiration) at its price, 0 if there is none.
     */
    protected double getPriceRange(String futuresSymbol, double price) {
        if (riskArrayParameters == null || riskArrayParameters.getPriceRanges() == null)
            return 0;
        ScanRange range = riskArrayParameters.getPriceRange(FuturesExpiration.fromFutures(futuresSymbol).toExpirationString());
        return range == null ? 0 : range.getAdjustedRange(price);
    }

    /**
     * @return the volatility range of the futures (by its expiration) at the volatility, 0 if there
     * is none.
     */
    protected double getVolatilityRange(String futuresSymbol, double volatility) {
        if (riskArrayParameters == null || riskArrayParameters.getVolatilityRanges() == null)
            return 0;
        ScanRange range = riskArrayParameters.getVolatilityRange(FuturesExpiration.fromFutures(futuresSymbol).toExpirationString());
        return range == null ? 0 : range.getAdjustedRange(volatility);
    }

    /**
     * @return the futures price at the scenario: the price moved by the scenario's part of its range.
     */
    protected double calculateScenarioPrice(String futuresSymbol, double price, int scenarioIndex) {
        return price + getPriceMove(scenarioIndex) * getPriceRange(futuresSymbol, price);
    }

    /**
     * @return the underlying's price in the scenario.
     */
    public double calculateRootPrice(int scenarioIndex) {
        return calculateScenarioPrice(position.getUnderlyingSymbol(), riskContext.getUnderlyingPrice(), scenarioIndex);
    }

    public double getFuturePrice(int scenarioIndex) {
        return initialized ? positionResult.getFuturePrice(scenarioIndex) : Double.NaN;
    }

    public double getNetDelta() {
        return getNetDelta(true) + getNetDelta(false);
    }

    /**
     * @return the sum of the positive (or the negative) deltas of the total.
     */
    public double getNetDelta(boolean positive) {
        if (!initialized)
            return 0;
        return positive ? totalResult.getPositiveDelta() : totalResult.getNegativeDelta();
    }

    /**
     * @return net delta of the position without orders.
     */
    public double getPositionDelta() {
        return initialized ? positionResult.getPositiveDelta() + positionResult.getNegativeDelta() : 0;
    }

    public SpanNetDelta getSpanNetDelta() {
        return new SpanNetDelta(getNetDelta(true), getNetDelta(false), getPositionDelta());
    }

    /**
     * @return deltas of the order alone; its position delta is 0.
     */
    public SpanNetDelta getSpanNetDeltaForOrder(MarginableOrder order) {
        R result = getOrderResult(order);
        return result == null ? new SpanNetDelta(0, 0, 0)
            : new SpanNetDelta(result.getPositiveDelta(), result.getNegativeDelta(), 0);
    }

    public void setSpreadCharge(double spreadCharge) {
        this.spreadCharge = spreadCharge;
    }

    public double getSpreadCharge() {
        return spreadCharge;
    }

    public void setAdditionalRiskValue(double additionalRiskValue) {
        this.additionalRiskValue = additionalRiskValue;
    }

    public CombinedCommodity getCombinedCommodity() {
        return commodity;
    }

    public RiskArrayParameters getRiskArrayParameters() {
        return riskArrayParameters;
    }

    /**
     * @return the scenario with the greatest loss at the prices (the first of equal ones), -1 if
     * there is none.
     */
    public int getWorstRiskIndex(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        int worstIndex = -1;
        double worst = Double.POSITIVE_INFINITY;
        for (int i = 0; i < getScenarioCount(); i++) {
            double risk = getWorstRiskAt(i, pricing, coercedStrikeCalculator);
            if (risk < worst) {
                worst = risk;
                worstIndex = i;
            }
        }
        if (worstIndex >= 0)
            rebuildResult(pricing, coercedStrikeCalculator, worstIndex);
        return worstIndex;
    }
}
