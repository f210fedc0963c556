/*
 * Combines one master SPAN result with a list of slave results. Equity comes from the master
 * alone, while margin, liquidation threshold, regular margin, deltas, raw scenario values and
 * per-order effects are sums over the slaves. The buying-power effect is derived as master equity
 * minus the summed slave margin, both for priced requests and for the regular figure. Mutators
 * forward to the slaves; rebuildResult first rebuilds this object's own base state and then each
 * slave. The base is constructed empty and the slave list is kept by reference, so the
 * per-scenario queries this object answers itself give NaN or base values.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.impl.span.TOSMLSpanMarginingResult;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;

import java.util.Collections;
import java.util.List;

public class SpanMasterSlaveMarginingResult extends TOSMLSpanMarginingResult {

    /**
     * Returned by getMarginingContext in place of whatever the base class would report.
     */
    private final TosMarginingContext marginingContext;

    /**
     * Read only by getEquity. Its margin, deltas and risk arrays are never read or updated by this
     * class.
     */
    private final TOSMLSpanMarginingResult masterResult;
    /**
     * Supply every summed figure except equity. The list is stored by reference, and a null list
     * fails with a NullPointerException in the first loop that reads it.
     */
    private final List<TOSMLSpanMarginingResult> slaveResults;

    public SpanMasterSlaveMarginingResult(
        TosMarginingContext marginingContext,
        TOSMLSpanMarginingResult masterResult,
        List<TOSMLSpanMarginingResult> slaveResults
    ) {
        // Creates one MarginableMappingFactory and passes it to the private constructor, which
        // uses that instance twice.
        this(marginingContext, masterResult, slaveResults, new MarginableMappingFactory());
    }

    private SpanMasterSlaveMarginingResult(
        TosMarginingContext marginingContext,
        TOSMLSpanMarginingResult masterResult, List<TOSMLSpanMarginingResult> slaveResults,
        MarginableMappingFactory mappingFactory
    ) {
        // The same factory fills both of the first two parameters. The base gets an empty list and
        // TosFuturesMarginProfileParameters.EMPTY_PARAMETERS, so its inherited state holds nothing
        // of the master or the slaves.
        super(
            mappingFactory,
            mappingFactory,
            new MarginablePositionFactory(),
            Collections.emptyList(),
            TosFuturesMarginProfileParameters.EMPTY_PARAMETERS,
            0,
            false,
            TosScenarioBasedVolatilityCalculator.INSTANCE,
            false
        );
        this.marginingContext = marginingContext;
        this.masterResult = masterResult;
        this.slaveResults = slaveResults;
    }

    /**
     * Exposes only the slaves, as a read-only view rather than a copy; the master is not in this
     * list.
     */
    public List<TOSMLSpanMarginingResult> getResults() {
        return Collections.unmodifiableList(slaveResults);
    }

    public void accumulatePolynomial(
        MarginingPolynomialAccumulator acc,
        MarginablePricing pricing,
        MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {}

    @Override
    public void accumulateBPEffect(
        MarginingBPNumber acc,
        MarginablePricing pricing,
        MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator,
        double multiplier
    ) {
        // Defers to the base implementation instead of visiting the slaves one by one, unlike
        // SpanCompositeMarginingResult.
        super.accumulateBPEffect(acc, pricing, composite, coercedStrikeCalculator, multiplier);
    }

    public MarginingPolynomialValue getPolynomialValue(
        MarginablePricing pricing,
        MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        return MarginingPolynomialValue.NaN;
    }

    @Override
    public double getBPEffect(
        MarginablePricing pricing,
        MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // Computes master equity minus the summed slave margin: master equity 10000 with slave
        // margins 3000 and 2000 gives 10000 − 5000 = 5000. Both calls go through the overrides
        // below, so the same pricing and composite are used on both sides.
        return getEquity(pricing, composite, coercedStrikeCalculator) - getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getMargin(
        MarginablePricing pricing,
        MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        double margin = 0;
        // The master's margin is not part of this sum; a slave list with no entries gives 0.
        for (ScenarioBasedMarginingResult result : slaveResults) {
            margin += result.getMargin(pricing, composite, coercedStrikeCalculator);
        }
        return margin;
    }

    @Override
    public double getEquity(
        MarginablePricing pricing,
        MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // Equity comes from the master alone; the slaves are never asked for theirs.
        return masterResult.getEquity(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getLiquidationThreshold(
        MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // Like margin, the threshold is taken from the slaves only.
        double liquidationThreshold = 0;
        for (ScenarioBasedMarginingResult result : slaveResults) {
            liquidationThreshold += result.getLiquidationThreshold(pricing, composite, coercedStrikeCalculator);
        }
        return liquidationThreshold;
    }

    public MarginingResultType getType() {
        return MarginingResultType.POLYNOMIAL;
    }

    @Override
    public double getRegularBPEffect(CoercedStrikeCalculator coercedStrikeCalculator) {
        // Uses PositionMargining.ZERO as the pricing and the inherited composite field, then
        // subtracts the slaves' regular margin. Master equity of 8000 at that pricing, with
        // regular margins of 1000 and 500, gives 6500.
        return getEquity(PositionMargining.ZERO, composite, coercedStrikeCalculator) - getRegularMargin();
    }

    @Override
    public double getRegularMargin() {
        // The regular margin sums the slaves only, matching the slave-only margin used above.
        double margin = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            margin += result.getRegularMargin();
        }
        return margin;
    }

    @Override
    public double getNetDelta() {
        // All delta figures come from the slaves only; whatever positions the master holds add
        // nothing here.
        double netDelta = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            netDelta += result.getNetDelta();
        }
        return netDelta;
    }

    @Override
    public double getNetDelta(boolean positive) {
        double netDelta = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            netDelta += result.getNetDelta(positive);
        }
        return netDelta;
    }

    @Override
    public double getPositionDelta() {
        double positionDelta = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            positionDelta += result.getPositionDelta();
        }
        return positionDelta;
    }

    @Override
    public void recalculateRiskArrays(
        MarginablePricing pricing,
        CombinedCommodity commodity, RiskArrayParameters riskArrayParameters, CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // The same commodity and parameters go to each slave in order. The master's risk arrays
        // are not recalculated.
        for (TOSMLSpanMarginingResult result : slaveResults) {
            result.recalculateRiskArrays(pricing, commodity, riskArrayParameters, coercedStrikeCalculator);
        }
    }

    @Override
    public double getRawScenarioValue(int index) {
        // The value at each scenario index is the slaves' total at that same index, so every slave
        // must accept the index.
        double value = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            value += result.getRawScenarioValue(index);
        }
        return value;
    }

    @Override
    public SpanNetDelta getSpanNetDelta() {
        // The three parts are summed separately across the slaves, so the positive and negative
        // sides never cancel: slaves (4, -1, 3) and (0, -5, -5) give (4, -6, -2).
        double positiveDelta = 0;
        double negativeDelta = 0;
        double positionDelta = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            SpanNetDelta spanNetDelta = result.getSpanNetDelta();
            positiveDelta += spanNetDelta.getPositiveDelta();
            negativeDelta += spanNetDelta.getNegativeDelta();
            positionDelta += spanNetDelta.getPositionDelta();
        }
        return new SpanNetDelta(positiveDelta, negativeDelta, positionDelta);
    }

    @Override
    public SpanNetDelta getSpanNetDeltaForOrder(MarginableOrder order) {
        // Uses the same per-part sum for one order, passing the same order object to each slave.
        double positiveDelta = 0;
        double negativeDelta = 0;
        double positionDelta = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            SpanNetDelta spanNetDelta = result.getSpanNetDeltaForOrder(order);
            positiveDelta += spanNetDelta.getPositiveDelta();
            negativeDelta += spanNetDelta.getNegativeDelta();
            positionDelta += spanNetDelta.getPositionDelta();
        }
        return new SpanNetDelta(positiveDelta, negativeDelta, positionDelta);
    }

    @Override
    public void setAdditionalRiskValue(double additionalRiskValue) {
        // Every slave receives the same value unchanged; the master does not receive it.
        for (TOSMLSpanMarginingResult result : slaveResults) {
            result.setAdditionalRiskValue(additionalRiskValue);
        }
    }

    @Override
    public void rebuildResult(
        MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator,
        int scenarioIndex
    ) {
        // Rebuilds this object's own base state first, then each slave in list order, all with the
        // same scenario index. The master is not rebuilt.
        super.rebuildResult(pricing, coercedStrikeCalculator, scenarioIndex);
        for (TOSMLSpanMarginingResult result : slaveResults) {
            result.rebuildResult(pricing, coercedStrikeCalculator, scenarioIndex);
        }
    }

    @Override
    public double calculateOrderBPEffect(
        int orderIndex,
        int scenarioIndex,
        MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // The order and scenario indexes must refer to the same order and scenario in every slave,
        // since they are passed through unchanged.
        double orderBpEffect = 0;
        for (TOSMLSpanMarginingResult result : slaveResults) {
            orderBpEffect += result.calculateOrderBPEffect(orderIndex, scenarioIndex, pricing, coercedStrikeCalculator);
        }
        return orderBpEffect;
    }

    /**
     * These pass-throughs answer from this object's own base state, not from the master or the
     * slaves.
     */
    @Override
    public int getVolatilityOffset(int scenarioIndex) {
        return super.getVolatilityOffset(scenarioIndex);
    }

    @Override
    public int getScenarioCount() {
        return super.getScenarioCount();
    }

    @Override
    public CombinedCommodity getCombinedCommodity() {
        return super.getCombinedCommodity();
    }

    @Override
    public RiskArrayParameters getRiskArrayParameters() {
        return super.getRiskArrayParameters();
    }

    @Override
    public MarginingContext getMarginingContext() {
        return marginingContext;
    }

    /**
     * position and spreadCharge are inherited fields. setSpreadCharge stores the value only here
     * and reaches neither the master nor the slaves.
     */
    public MarginablePosition getPosition() {
        return position;
    }

    public double getSpreadCharge() {
        return spreadCharge;
    }

    @Override
    public void setSpreadCharge(double spreadCharge) {
        this.spreadCharge = spreadCharge;
    }

    /**
     * Per-scenario margin and scenario values are not derived from the slaves and come back as
     * NaN.
     */
    @Override
    public double getMargin(int scenarioIndex) {
        return Double.NaN;
    }

    @Override
    public double getScenarioValue(int index) {
        return Double.NaN;
    }

    @Override
    public int getWorstLossIndex() {
        return super.getWorstLossIndex();
    }

    @Override
    public void updateWorstLossIndex(int worstIndex) {
        super.updateWorstLossIndex(worstIndex);
    }

    /**
     * Both result hooks have empty bodies, so any call to them leaves the given result object
     * unchanged.
     */
    @Override
    protected void calculateOrderResult(
        MarginablePosition position,
        MarginableOrder order,
        TOSMLSpanResult result,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {

    }

    @Override
    protected void calculateResult(
        MarginablePosition position,
        TOSMLSpanResult riskResult,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {

    }

    /**
     * Reports no orders, whatever orders the master or the slaves hold.
     */
    public List<? extends MarginableOrder> getOrders() {
        return Collections.emptyList();
    }

    public double getMinimum() {
        return Double.NaN;
    }

    public void rebuildUnderlyingRisks(
        CoercedStrikeCalculator coercedStrikeCalculator,
        int scenario_index
    ) {

    }

    public double getFuturePrice(int i) {
        return Double.NaN;
    }

    public int getWorstRiskIndex(
        MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // Keeps the index of the lowest risk across this object's own scenario count. The !(risk >
        // worst) test lets ties and NaN replace the current pick, so risks 5, 3, 3 give index 2.
        // With getWorstRiskAt below always returning NaN, the result is the last index, or -1 when
        // the count is 0.
        int worstIndex = -1;
        double worst = Double.POSITIVE_INFINITY;
        for (int i = 0; i < getScenarioCount(); i++) {
            double risk = getWorstRiskAt(i, pricing, coercedStrikeCalculator);
            if (!(risk > worst)) {
                worst = risk;
                worstIndex = i;
            }
        }
        return worstIndex;
    }

    public void recalculateRiskArrays(
        MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {

    }

    public double getWorstRiskAt(
        int scenario_index,
        MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        return Double.NaN;
    }
}
