package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginablePricing;

/**
 * Margins SPAN results of several positions together: results of one combined commodity offset
 * each other.
 */
public interface SpanCrossPMCalculator {
    /**
     * Adds a result that is margined with the others of its combined commodity.
     */
    void updatePositionMargining(SpanMarginingResult<? extends SpanMarginingResult.SpanResult> result, MarginablePricing pricing);

    /**
     * Adds a result that keeps its own margin.
     */
    void addStandaloneResult(SpanMarginingResult<? extends SpanMarginingResult.SpanResult> result, MarginablePricing pricing);

    void recalculateCrossPositionMargin(CoercedStrikeCalculator coercedStrikeCalculator);
}
