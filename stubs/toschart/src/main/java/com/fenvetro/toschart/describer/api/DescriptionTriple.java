// Stand-in for the chart engine (com.fenvetro.toschart): the description of a symbol's chart at one
// time range and aggregation period.
package com.fenvetro.toschart.describer.api;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;

import java.io.Serializable;

public final class DescriptionTriple implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ChartRange range;
    private final ChartAggregationPeriod aggregationPeriod;
    private final Description description;

    public DescriptionTriple(ChartRange range, ChartAggregationPeriod aggregationPeriod, Description description) {
        this.range = range;
        this.aggregationPeriod = aggregationPeriod;
        this.description = description;
    }

    public ChartRange getRange() {
        return range;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public Description getDescription() {
        return description;
    }
}
