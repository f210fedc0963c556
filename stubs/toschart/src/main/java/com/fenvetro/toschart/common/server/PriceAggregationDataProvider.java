// Stand-in for the chart engine (com.fenvetro.toschart): the price aggregation data of range bars.
package com.fenvetro.toschart.common.server;

import java.util.OptionalDouble;

public interface PriceAggregationDataProvider {
    /**
     * The average true range of the symbol's bars, which range bars of that kind are as high as;
     * empty when it is not known.
     */
    OptionalDouble getAverageTrueRange(String symbol);
}
