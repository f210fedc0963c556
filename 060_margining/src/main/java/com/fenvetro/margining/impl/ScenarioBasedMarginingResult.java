package com.fenvetro.margining.impl;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.RisklessStrategy;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationContext;
import com.fenvetro.margining.impl.scenario.ScenarioCalculationStrategy;
import com.fenvetro.margining.impl.scenario.WorstRiskSelector;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.margining.kit.MarginingAtomBase;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.math.OptionsModel;
import com.fenvetro.tos.math.PricingParameters;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Margin taken as the worst loss over a set of risk scenarios. The position and each working
 * order get their own result per scenario; a rebuild for a scenario sums the position with the
 * orders that are not riskless in it, and the scenario that needs the most margin decides.
 * <p>
 * Subclasses fill the results ({@link #calculateResult}, {@link #calculateOrderResult}) and sum
 * them ({@link #rebuildResult}); {@link #recalculateRiskArrays(MarginablePricing,
 * CoercedStrikeCalculator)} runs the whole calculation.
 */
public abstract class ScenarioBasedMarginingResult<R extends ScenarioBasedMarginingResult.Result>
    implements MarginingResult, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Figures of one set of positions in every scenario.
     */
    public abstract static class Result implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * @return the result's figure for the scenario; each kind of result says whether it is a
         * profit and loss or a loss.
         */
        public abstract double getRisk(int scenarioIndex);

        public abstract double getEquity();

        public abstract double getMinimum();
    }

    /**
     * Prepares the pricing parameters of an option for its scenarios.
     */
    public abstract static class BasicPricingParameters implements Serializable {
        private static final long serialVersionUID = 1L;

        protected final ScenarioBasedVolatilityCalculator volatilityCalculator;

        protected BasicPricingParameters(ScenarioBasedVolatilityCalculator volatilityCalculator) {
            this.volatilityCalculator = volatilityCalculator;
        }

        /**
         * Fills the parameters for the instrument; the root price is already set.
         *
         * @return the parameters to price with.
         */
        public abstract PricingParameters preparePricingParameters(MarginingContext context, PricingParameters fpp,
            MarginableInstrument instrument, CoercedStrikeCalculator coercedStrikeCalculator);

        /**
         * @return the volatility the calculator finds for the instrument with the context's
         * strategy, model and series data.
         */
        protected double calculateImpliedVolatility(MarginingContext context, MarginableInstrument instrument,
            CoercedStrikeCalculator coercedStrikeCalculator, double interestRate, double impliedYield,
            double underlyingPrice, double daysToExpiration)
        {
            if (volatilityCalculator == null)
                return Double.NaN;
            return volatilityCalculator.calculateImpliedVolatility(context, coercedStrikeCalculator,
                MarginingUtil.getVolatilityCalculationStrategy(context, instrument),
                MarginingUtil.getOptionsModel(context, instrument),
                MarginingUtil.getOptionSeriesVolatility(context, instrument),
                instrument, interestRate, impliedYield, underlyingPrice, daysToExpiration);
        }
    }

    /**
     * The prices a calculation runs at.
     */
    public static final class RiskContext implements Serializable {
        private static final long serialVersionUID = 1L;

        private transient MarginablePricing pricing;

        public MarginablePricing getPricing() {
            return pricing;
        }

        void setPricing(MarginablePricing pricing) {
            this.pricing = pricing;
        }

        public double getUnderlyingPrice() {
            return pricing == null ? Double.NaN : pricing.getUnderlyingPrice();
        }
    }

    /**
     * Reuses position factories between rebuilds.
     */
    public static final class PositionsPool implements Serializable {
        private static final long serialVersionUID = 1L;

        private final transient Deque<MarginablePosition> free = new ArrayDeque<>();

        public synchronized MarginablePosition acquire() {
            MarginablePosition p = free.poll();
            return p != null ? p : new MarginablePositionFactory();
        }

        public synchronized void release(MarginablePosition position) {
            if (position instanceof MarginablePositionFactory)
                free.push(position);
        }

        private Object readResolve() {
            return new PositionsPool();
        }
    }

    protected final MarginableMapping mapping;
    protected final MarginableComposite composite;
    protected final MarginablePosition position;
    protected final List<? extends MarginableOrder> orders;
    protected final ScenarioCalculationStrategy scenarioCalculationStrategy;
    protected final WorstRiskSelector worstRiskSelector;
    protected final RiskContext riskContext = new RiskContext();
    protected final PositionsPool positionsPool = new PositionsPool();

    protected RisklessStrategy risklessStrategy;
    protected ScenarioCalculationContext<R> scenarioCalculationContext;
    protected boolean initialized;
    protected R totalResult;
    protected R positionResult;
    protected R[] ordersResults;
    protected MarginingAtomBase[] ordersCost;
    /**
     * Index of the scenario with the greatest margin; Integer.MIN_VALUE until one is chosen.
     */
    protected int worstLossIndex = Integer.MIN_VALUE;

    protected ScenarioBasedMarginingResult(MarginableMapping mapping, MarginableComposite composite,
        MarginablePosition position, List<? extends MarginableOrder> orders,
        ScenarioCalculationStrategy scenarioCalculationStrategy, WorstRiskSelector worstRiskSelector)
    {
        this.mapping = mapping;
        this.composite = composite;
        this.position = position;
        this.orders = orders == null ? Collections.emptyList() : orders;
        this.scenarioCalculationStrategy = scenarioCalculationStrategy;
        this.worstRiskSelector = worstRiskSelector;
    }

    /**
     * Creates the results; false if the calculation cannot run, leaving this result
     * uninitialized (its figures NaN).
     */
    protected abstract boolean initialize(CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * Fills the result of a position (or of an order, whose own legs are its position) in every
     * scenario.
     */
    protected abstract void calculateResult(MarginablePosition position, R result, CoercedStrikeCalculator coercedStrikeCalculator);

    protected abstract void calculateOrderResult(MarginablePosition position, MarginableOrder order, R result,
        CoercedStrikeCalculator coercedStrikeCalculator);

    /**
     * Sums the total result for the scenario: the position and the orders not riskless in it.
     */
    public abstract void rebuildResult(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator, int scenarioIndex);

    public abstract MarginingContext getMarginingContext();

    public abstract int getScenarioCount();

    /**
     * @return margin the total result needs in the scenario.
     */
    public abstract double getMargin(int scenarioIndex);

    /**
     * @return the total result's figure for the scenario as this kind of result reports it.
     */
    public abstract double getScenarioValue(int scenarioIndex);

    /**
     * @return the least margin whatever the scenarios give.
     */
    public abstract double getMinimum();

    /**
     * Runs the calculation at the prices: the results of the position and the orders, which
     * orders are riskless, the worst scenario and the total for it (the worst scenario is kept
     * only if {@link #isWorstLossChosenOnRecalculation()}).
     */
    public void recalculateRiskArrays(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        riskContext.setPricing(pricing);
        initialized = initialize(coercedStrikeCalculator);
        if (!initialized)
            return;
        prepareCalculationContext();
        calculateResult(position, positionResult, coercedStrikeCalculator);
        for (int i = 0; i < orders.size(); i++)
            calculateOrderResult(orders.get(i), orders.get(i), ordersResults[i], coercedStrikeCalculator);
        calculateRiskless(pricing, coercedStrikeCalculator);
        int worst = worstRiskSelector.getWorstRiskIndex(pricing, coercedStrikeCalculator, risklessStrategy);
        if (isWorstLossChosenOnRecalculation())
            updateWorstLossIndex(worst);
        rebuildResult(pricing, coercedStrikeCalculator, worst);
    }

    /**
     * Rebuilds the total for the scenario.
     *
     * @return its margin as a loss (negative), as the worst scenario is the least figure.
     */
    public double getWorstRiskAt(int scenarioIndex, MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
        rebuildResult(pricing, coercedStrikeCalculator, scenarioIndex);
        return -getMargin(scenarioIndex);
    }

    /**
     * @return true if a recalculation chooses the worst scenario, false if it is chosen for each
     * pricing when the margin is asked for.
     */
    protected boolean isWorstLossChosenOnRecalculation() {
        return true;
    }

    /**
     * Makes the calculation context and hands it to the strategies.
     */
    protected void prepareCalculationContext() {
        scenarioCalculationContext = new ScenarioCalculationContext<>(this, mapping, composite, position, orders,
            positionResult, ordersResults, ordersCost);
        if (scenarioCalculationStrategy != null)
            scenarioCalculationStrategy.initialize(scenarioCalculationContext);
        if (worstRiskSelector != null)
            worstRiskSelector.initialize(scenarioCalculationContext);
    }

    /**
     * Decides which orders are riskless at the prices; orders are risky unless a subclass decides
     * otherwise.
     */
    protected void calculateRiskless(MarginablePricing pricing, CoercedStrikeCalculator coercedStrikeCalculator) {
    }

    public void setRisklessStrategy(RisklessStrategy risklessStrategy) {
        this.risklessStrategy = risklessStrategy;
    }

    public RisklessStrategy getRisklessStrategy() {
        return risklessStrategy;
    }

    public int getWorstLossIndex() {
        return worstLossIndex;
    }

    public void updateWorstLossIndex(int worstIndex) {
        this.worstLossIndex = worstIndex;
    }

    /**
     * @return the multiplier between a result's scenario figure and the margin.
     */
    public double getRiskFinalMultiplier() {
        return 1;
    }

    /**
     * @return the order's loss in the scenario (positive for a loss) before the final multiplier.
     */
    public double getOrderLoss(int orderIndex, int scenarioIndex) {
        return -ordersResults[orderIndex].getRisk(scenarioIndex);
    }

    /**
     * @return buying power effect of the order alone in the scenario: its equity less its loss.
     */
    public double calculateOrderBPEffect(int orderIndex, int scenarioIndex, MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return scenarioCalculationStrategy.calculateOrderBPEffect(orderIndex, scenarioIndex, pricing, coercedStrikeCalculator);
    }

    public List<? extends MarginableOrder> getOrders() {
        return orders;
    }

    /**
     * Adds the order's quantities to a position built on the mapping.
     */
    protected void addMappedToPosition(MarginablePositionFactory orderPosition, MarginableMapping mapping, MarginableOrder order) {
        orderPosition.addMapped(mapping, order, order, 1);
    }

    /**
     * @return the option's theoretical price by the model, NaN without a model or with parameters
     * the model cannot price.
     */
    public static double calculateOptionPrice(OptionsModel optionsModel, PricingParameters fpp) {
        if (optionsModel == null || fpp == null || OptionsModel.isValidForPricing(fpp) != null)
            return Double.NaN;
        return optionsModel.priceOption(fpp, null);
    }

    // ------------------------------------------------------------------ MarginingResult

    /**
     * @return margin of the worst scenario, at least the minimum; NaN before a successful
     * calculation.
     */
    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        if (!initialized)
            return Double.NaN;
        int worst = worstLossIndex;
        if (worst == Integer.MIN_VALUE) {
            worst = worstRiskSelector.getWorstRiskIndex(pricing, coercedStrikeCalculator, risklessStrategy);
            rebuildResult(pricing, coercedStrikeCalculator, worst);
        }
        return Math.max(getMargin(worst), getMinimum());
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return initialized ? totalResult.getEquity() : Double.NaN;
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return getEquity(pricing, composite, coercedStrikeCalculator) - getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return 0;
    }

    /**
     * The polynomial of a scenario result is constant: its buying power effect and equity at the
     * prices.
     */
    @Override
    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        acc.addFreeCoef(getBPEffect(pricing, composite, coercedStrikeCalculator));
        acc.addEquityCoef(getEquity(pricing, composite, coercedStrikeCalculator));
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
    {
        acc.addFreeCoef(getBPEffect(pricing, composite, coercedStrikeCalculator) * multiplier);
    }

    @Override
    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        MarginingPolynomialValue value = new MarginingPolynomialValue();
        accumulatePolynomial(value, pricing, composite, coercedStrikeCalculator);
        return value;
    }

    @Override
    public MarginingResultType getType() {
        return MarginingResultType.POLYNOMIAL;
    }
}
