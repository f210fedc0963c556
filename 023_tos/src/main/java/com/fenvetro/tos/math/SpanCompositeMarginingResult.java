/*
 * Combines several SPAN margining results into one by adding up what each child reports. Margin,
 * equity, buying-power effect, liquidation threshold, deltas, raw scenario values and per-order
 * effects are each the sum over the child list. Risk-array recalculation, additional risk value
 * and scenario rebuilds are forwarded to every child in list order. This object's own base state
 * is built empty, so the per-scenario queries it answers itself return NaN or come from that empty
 * base. The child list is stored as given, not copied, so later changes to it change every sum,
 * and an empty list makes each sum zero.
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
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.impl.span.TOSMLSpanMarginingResult;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;

import java.util.Collections;
import java.util.List;

public class SpanCompositeMarginingResult extends TOSMLSpanMarginingResult {

    /**
     * Returned by getMarginingContext, which overrides whatever the base class would report.
     */
    private final TosMarginingContext marginingContext;
    /**
     * Child results that nearly every method sums or forwards to. It is stored by reference, so
     * its order sets the order of forwarded calls. A null list fails with a NullPointerException
     * as soon as any aggregate loops over it.
     */
    private final List<TOSMLSpanMarginingResult> results;

    /**
     * Creates one MarginableMappingFactory and hands it to the private constructor, which needs
     * that same instance twice.
     */
    public SpanCompositeMarginingResult(TosMarginingContext marginingContext, List<TOSMLSpanMarginingResult> results) {
        this(marginingContext, results, new MarginableMappingFactory());
    }

    private SpanCompositeMarginingResult(
        TosMarginingContext marginingContext,
        List<TOSMLSpanMarginingResult> results,
        MarginableMappingFactory mappingFactory
    ) {
        // The same mapping factory instance fills both of the first two parameters. The base also
        // gets an empty list and TosFuturesMarginProfileParameters.EMPTY_PARAMETERS, so the state
        // this object inherits describes nothing of its own, and the real figures come from the
        // children.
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
        this.results = results;
    }

    /**
     * Returns a read-only view over the stored list, not a copy. Callers cannot add or remove
     * children through it, but changes made to the original list still show through.
     */
    public List<TOSMLSpanMarginingResult> getResults() {
        return Collections.unmodifiableList(results);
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
        // Every child writes into the same shared acc with the same multiplier, so the accumulator
        // ends up holding the combined effect of all children. Nothing is added for this object
        // itself.
        for (ScenarioBasedMarginingResult result : results) {
            result.accumulateBPEffect(acc, pricing, composite, coercedStrikeCalculator, multiplier);
        }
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
        // A plain sum of the child effects: children reporting -1200 and 300 give -900, and an
        // empty list gives 0.
        double bpEffect = 0;
        for (ScenarioBasedMarginingResult result : results) {
            bpEffect += result.getBPEffect(pricing, composite, coercedStrikeCalculator);
        }
        return bpEffect;
    }

    @Override
    public double getMargin(
        MarginablePricing pricing,
        MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // Margins add across children, for example 1500 + 2500 = 4000. A NaN from any child makes
        // the whole sum NaN.
        double margin = 0;
        for (ScenarioBasedMarginingResult result : results) {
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
        // Equity is summed child by child here. SpanMasterSlaveMarginingResult instead takes
        // equity from a single master.
        double equity = 0;
        for (ScenarioBasedMarginingResult result : results) {
            equity += result.getEquity(pricing, composite, coercedStrikeCalculator);
        }
        return equity;
    }

    @Override
    public double getLiquidationThreshold(
        MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // The liquidation threshold is summed the same way, with the same pricing and composite
        // passed to every child.
        double liquidationThreshold = 0;
        for (ScenarioBasedMarginingResult result : results) {
            liquidationThreshold += result.getLiquidationThreshold(pricing, composite, coercedStrikeCalculator);
        }
        return liquidationThreshold;
    }

    public MarginingResultType getType() {
        return MarginingResultType.POLYNOMIAL;
    }

    @Override
    public double getRegularBPEffect(CoercedStrikeCalculator coercedStrikeCalculator) {
        // Regular figures are summed from each child's own regular value. Only the strike
        // calculator is passed down, so no pricing is involved.
        double bpEffect = 0;
        for (TOSMLSpanMarginingResult result : results) {
            bpEffect += result.getRegularBPEffect(coercedStrikeCalculator);
        }
        return bpEffect;
    }

    @Override
    public double getRegularMargin() {
        // The regular margin takes no arguments and is a straight total of the children's regular
        // margins.
        double margin = 0;
        for (TOSMLSpanMarginingResult result : results) {
            margin += result.getRegularMargin();
        }
        return margin;
    }

    @Override
    public double getNetDelta() {
        double netDelta = 0;
        for (TOSMLSpanMarginingResult result : results) {
            netDelta += result.getNetDelta();
        }
        return netDelta;
    }

    @Override
    public double getNetDelta(boolean positive) {
        // The positive flag is passed unchanged to every child, so the total only covers the side
        // selected by that flag.
        double netDelta = 0;
        for (TOSMLSpanMarginingResult result : results) {
            netDelta += result.getNetDelta(positive);
        }
        return netDelta;
    }

    @Override
    public double getPositionDelta() {
        double positionDelta = 0;
        for (TOSMLSpanMarginingResult result : results) {
            positionDelta += result.getPositionDelta();
        }
        return positionDelta;
    }

    @Override
    public void recalculateRiskArrays(
        MarginablePricing pricing,
        CombinedCommodity commodity, RiskArrayParameters riskArrayParameters, CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        // The same commodity and risk-array parameters go to each child in list order. This
        // object's own risk arrays are not recalculated here.
        for (SpanMarginingResult result : results) {
            result.recalculateRiskArrays(pricing, commodity, riskArrayParameters, coercedStrikeCalculator);
        }
    }

    @Override
    public double getRawScenarioValue(int index) {
        // The value at one scenario index is the sum of the children's values at that same index,
        // so every child must accept the index. For example, -200 and 50 at index 3 give -150.
        double value = 0;
        for (TOSMLSpanMarginingResult result : results) {
            value += result.getRawScenarioValue(index);
        }
        return value;
    }

    @Override
    public SpanNetDelta getSpanNetDelta() {
        // Each of the three delta parts is summed separately and then packed into a new
        // SpanNetDelta, so the positive and negative sides never cancel. Children (10, -4, 6) and
        // (2, -7, -5) give (12, -11, 1).
        double positiveDelta = 0;
        double negativeDelta = 0;
        double positionDelta = 0;
        for (TOSMLSpanMarginingResult result : results) {
            SpanNetDelta spanNetDelta = result.getSpanNetDelta();
            positiveDelta += spanNetDelta.getPositiveDelta();
            negativeDelta += spanNetDelta.getNegativeDelta();
            positionDelta += spanNetDelta.getPositionDelta();
        }
        return new SpanNetDelta(positiveDelta, negativeDelta, positionDelta);
    }

    @Override
    public SpanNetDelta getSpanNetDeltaForOrder(MarginableOrder order) {
        // Uses the same per-part sum for a single order, passing the same order object to each
        // child.
        double positiveDelta = 0;
        double negativeDelta = 0;
        double positionDelta = 0;
        for (TOSMLSpanMarginingResult result : results) {
            SpanNetDelta spanNetDelta = result.getSpanNetDeltaForOrder(order);
            positiveDelta += spanNetDelta.getPositiveDelta();
            negativeDelta += spanNetDelta.getNegativeDelta();
            positionDelta += spanNetDelta.getPositionDelta();
        }
        return new SpanNetDelta(positiveDelta, negativeDelta, positionDelta);
    }

    @Override
    public void setAdditionalRiskValue(double additionalRiskValue) {
        // The same value goes to every child unchanged rather than being split among them.
        for (SpanMarginingResult result : results) {
            result.setAdditionalRiskValue(additionalRiskValue);
        }
    }

    @Override
    public void rebuildResult(
        MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator,
        int scenarioIndex
    ) {
        for (SpanMarginingResult result : results) {
            // Each child rebuilds for the same scenario index. This object's own base state is not
            // rebuilt here.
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
        // The order and scenario indexes are passed through as given, so they must refer to the
        // same order and scenario in every child.
        double orderBpEffect = 0;
        for (SpanMarginingResult result : results) {
            orderBpEffect += result.calculateOrderBPEffect(orderIndex, scenarioIndex, pricing, coercedStrikeCalculator);
        }
        return orderBpEffect;
    }

    /**
     * These pass-throughs answer from this object's own base state, which the children do not
     * feed.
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
     * position and spreadCharge are inherited fields. setSpreadCharge stores the value only on
     * this object and does not pass it to the children.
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
     * The per-scenario margin and scenario value are not summed from the children; they come back
     * as NaN. getRawScenarioValue is the per-scenario figure that is summed.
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
     * Reports no orders of its own, whatever orders the children hold.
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
        // Scans every scenario up to this object's own count and keeps the index of the lowest
        // risk. The !(risk > worst) test lets both ties and NaN replace the current pick, so the
        // last of equal lowest values wins: risks 5, 3, 3 give index 2. With getWorstRiskAt as
        // defined below, every value is NaN, so the result is the last index, or -1 when the count
        // is 0.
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
