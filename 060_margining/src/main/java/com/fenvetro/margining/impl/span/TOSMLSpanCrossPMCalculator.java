/*
 * Collects calculated TOSML SPAN results by combined commodity code, keeping the pricing of each,
 * then re-margins every commodity with more than one result as a group. updatePositionMargining
 * must be called for the results before recalculateCrossPositionMargin; the two maps are the state
 * they share and are not cleared here. A group's worst scenario is the one with the least summed
 * raw value. Each result is rebuilt at that scenario, and the spread charge of the merged
 * contract-month deltas is split among the results.
 */
package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePricing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The {@link SpanCrossPMCalculator} of {@link TOSMLSpanMarginingResult}s: the results of one
 * combined commodity are margined at their common worst scenario, and their spreads are formed
 * from their summed deltas, the charge shared among them by the size of their net deltas.
 * Standalone results keep their own margin.
 */
public class TOSMLSpanCrossPMCalculator implements SpanCrossPMCalculator, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Keys are commodity codes; insertion order makes groups recalculate in the order their first
     * result arrived.
     */
    private final Map<String, List<TOSMLSpanMarginingResult>> resultsByCommodity = new LinkedHashMap<>();
    /**
     * Keyed by the result object; a result added twice keeps its latest pricing but appears twice
     * in its commodity list.
     */
    private final Map<TOSMLSpanMarginingResult, MarginablePricing> pricings = new LinkedHashMap<>();

    /**
     * Only calculated TOSML results with a combined commodity take part.
     */
    @Override
    public void updatePositionMargining(SpanMarginingResult<? extends SpanMarginingResult.SpanResult> result, MarginablePricing pricing) {
        // Results of other types, results without a combined commodity and results not yet
        // calculated are ignored without error.
        if (!(result instanceof TOSMLSpanMarginingResult) || result.getCombinedCommodity() == null || !result.isCalculated())
            return;
        TOSMLSpanMarginingResult tosmlResult = (TOSMLSpanMarginingResult) result;
        resultsByCommodity.computeIfAbsent(result.getCombinedCommodity().getCode(), code -> new ArrayList<>()).add(tosmlResult);
        pricings.put(tosmlResult, pricing);
    }

    @Override
    public void addStandaloneResult(SpanMarginingResult<? extends SpanMarginingResult.SpanResult> result, MarginablePricing pricing) {
    }

    @Override
    public void recalculateCrossPositionMargin(CoercedStrikeCalculator coercedStrikeCalculator) {
        for (List<TOSMLSpanMarginingResult> results : resultsByCommodity.values()) {
            // A commodity with a single result keeps what its own calculation produced.
            if (results.size() > 1)
                recalculateGroup(results, coercedStrikeCalculator);
        }
    }

    private void recalculateGroup(List<TOSMLSpanMarginingResult> results, CoercedStrikeCalculator coercedStrikeCalculator) {
        // the common worst scenario: the least summed result
        int worst = 0;
        double worstValue = Double.POSITIVE_INFINITY;
        // The first result's scenario count is used for every result in the group.
        int count = results.get(0).getScenarioCount();
        for (int i = 0; i < count; i++) {
            double value = 0;
            for (TOSMLSpanMarginingResult result : results) {
                // Each result is rebuilt at scenario i before its raw value for i is read, so the
                // sum belongs to that scenario.
                result.rebuildResult(pricings.get(result), coercedStrikeCalculator, i);
                value += result.getRawScenarioValue(i);
            }
            // The strict comparison keeps the earlier scenario on a tie: sums of -2 at scenarios 0
            // and 1 leave worst at 0.
            if (value < worstValue) {
                worstValue = value;
                worst = i;
            }
        }
        SortedMap<Long, Double> deltas = new TreeMap<>();
        double totalNetDelta = 0;
        for (TOSMLSpanMarginingResult result : results) {
            // Every result is pointed at the common worst scenario and rebuilt there, so the
            // deltas gathered next are those of that scenario, not of the last one scanned.
            result.updateWorstLossIndex(worst);
            result.rebuildResult(pricings.get(result), coercedStrikeCalculator, worst);
            // Deltas of the same contract month from different results are summed, so opposite
            // positions in one month offset before spreads form.
            result.getTotalExpirationDeltas().forEach((expiration, delta) -> deltas.merge(expiration, delta, Double::sum));
            totalNetDelta += Math.abs(result.getNetDelta());
        }
        // The first result's commodity parameters price the merged deltas for the whole group.
        double charge = results.get(0).calculateSpreadCharge(deltas);
        for (TOSMLSpanMarginingResult result : results) {
            // For example, net deltas 3 and -1 give a total of 4 and shares of 0.75 and 0.25. If
            // all net deltas are zero, the charge is split evenly. It is stored negated, as a
            // single result stores its own.
            double share = totalNetDelta > 0 ? Math.abs(result.getNetDelta()) / totalNetDelta : 1.0 / results.size();
            result.setSpreadCharge(-charge * share);
        }
    }
}
