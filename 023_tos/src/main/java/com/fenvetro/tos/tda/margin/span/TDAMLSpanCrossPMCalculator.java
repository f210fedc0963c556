/*
 * Collects SPAN margining results per combined commodity code and, on recalculation, works out a
 * spread charge for every result of each group from that group's sums. Only
 * TDAMLSpanMarginingResult instances with a non-null combined commodity are grouped, and
 * standalone results are ignored. Groups and their result lists live in one map for the life of
 * this calculator. updatePositionMargining must feed the results in before
 * recalculateCrossPositionMargin sets the charges and hands the rounding residue to one result per
 * group.
 */
package com.fenvetro.tos.tda.margin.span;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.impl.span.SpanCrossPMCalculator;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link SpanCrossPMCalculator} implementation for {@link TDAMLSpanMarginingResult}.
 */
public class TDAMLSpanCrossPMCalculator implements SpanCrossPMCalculator, Serializable {
    private static final long serialVersionUID = -623181538750994386L;

    private static final Logging log = Logging.getLogging(TDAMLSpanCrossPMCalculator.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Keyed by combined commodity code; each update appends to the matching group and creates the
     * group on the first result with a new code.
     */
    private final Map<String, ResultGroup> resultGroupsByCode = new HashMap<>(1);

    @Override
    public void updatePositionMargining(SpanMarginingResult<? extends SpanMarginingResult.SpanResult> result, MarginablePricing pricing) {
        if (result instanceof TDAMLSpanMarginingResult) {
            TDAMLSpanMarginingResult tdamlSpanMarginingResult = (TDAMLSpanMarginingResult) result;
            CombinedCommodity combinedCommodity = tdamlSpanMarginingResult.getCombinedCommodity();
            if (combinedCommodity == null) {
                return;
            }
            String commodityCode = combinedCommodity.getCode();
            ResultGroup group = resultGroupsByCode.get(commodityCode);
            if (group == null) {
                if (log.debugEnabled()) {
                    log.debug("Created SpanResultGroup: " + commodityCode + " " + tdamlSpanMarginingResult.getCombinedCommodity()
                            .getProducts());
                }
                resultGroupsByCode.put(commodityCode, group = new ResultGroup(combinedCommodity));
            }
            group.add(tdamlSpanMarginingResult);
        }
    }

    @Override
    public void addStandaloneResult(SpanMarginingResult<? extends SpanMarginingResult.SpanResult> result, MarginablePricing pricing) {
    }

    /**
     * The coerced strike calculator argument is not passed on; each group recomputes only from the
     * results it already holds.
     */
    @Override
    public void recalculateCrossPositionMargin(CoercedStrikeCalculator coercedStrikeCalculator) {
        resultGroupsByCode.values().forEach(ResultGroup::recalculateCrossPositionMarginAndSetSpreadCharge);
    }

    private static class ResultGroup implements Serializable {
        private static final long serialVersionUID = 5337531206380551268L;

        private final CombinedCommodity commodity;
        private final List<TDAMLSpanMarginingResult> results = new ArrayList<>(1);

        private ResultGroup(CombinedCommodity commodity) {
            this.commodity = commodity;
        }

        public void add(TDAMLSpanMarginingResult result) {
            results.add(result);
        }

        /**
         * Spread charges are zeroed first, so the margin sum below is taken with no charge set.
         * Each result then derives its own charge from the two group sums. Finally, if the rounded
         * raw risk sum differs from the scenario risk sum, the gap becomes an additional risk
         * value. Example: raw 1234.4 rounds to 1234, and a scenario total of 1230 gives 4.
         */
        public void recalculateCrossPositionMarginAndSetSpreadCharge() {
            results.forEach(result -> result.setSpreadCharge(0));
            double spreadChargeAdjustment = results.stream().map(r -> r.getMargin(r.getWorstLossIndex())).mapToDouble(Double::valueOf).sum();
            double totalDeltaScalingFactor = results.stream().map(r -> r.getRiskArrayParameters().getDeltaScalingFactor()).mapToDouble(Double::valueOf).sum();
            results.forEach(result -> result.computeAndSetSpreadCharge(totalDeltaScalingFactor, spreadChargeAdjustment));
            double totalRisk = getTotalRiskValue();
            double rawTotalRisk = getRawTotalRiskValue();
            double roundedRawTotalRisk = Math.round(rawTotalRisk);
            if (!TosMath.equals(roundedRawTotalRisk, totalRisk)) {
                double value = roundedRawTotalRisk - totalRisk;
                setAdditionalValue(value);
            }
        }

        /**
         * The whole difference goes to the first result whose worst-loss scenario value is not
         * NaN. A NaN difference, or NaN values in every result, leaves all results unchanged.
         */
        private void setAdditionalValue(double value) {
            if(!Double.isNaN(value)) {
                for (TDAMLSpanMarginingResult result : results) {
                    if (!Double.isNaN(result.getScenarioValue(result.getWorstLossIndex()))) {
                        result.setAdditionalRiskValue(value);
                        return;
                    }
                }
            }
        }

        /**
         * Sums each result's raw scenario value at that result's own worst-loss index;
         * getTotalRiskValue does the same with the non-raw scenario values.
         */
        private double getRawTotalRiskValue() {
            return results.stream().map(r -> r.getRawScenarioValue(r.getWorstLossIndex())).mapToDouble(Double::valueOf).sum();
        }

        private double getTotalRiskValue() {
            return results.stream().map(r -> r.getScenarioValue(r.getWorstLossIndex())).mapToDouble(Double::valueOf).sum();
        }
    }
}
