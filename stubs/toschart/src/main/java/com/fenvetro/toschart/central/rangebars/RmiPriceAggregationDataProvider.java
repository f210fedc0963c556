// Stand-in for the chart engine (com.fenvetro.toschart): price aggregation data asked of the server.
package com.fenvetro.toschart.central.rangebars;

import com.fenvetro.rmi.RMIClient;

import java.util.OptionalDouble;

public class RmiPriceAggregationDataProvider implements com.fenvetro.toschart.common.server.PriceAggregationDataProvider {
    private final RMIClient rmiClient;

    public RmiPriceAggregationDataProvider(RMIClient rmiClient) {
        this.rmiClient = rmiClient;
    }

    public RMIClient getRmiClient() {
        return rmiClient;
    }

    /**
     * The stand-in asks the server nothing, so no range is known.
     */
    @Override
    public OptionalDouble getAverageTrueRange(String symbol) {
        return OptionalDouble.empty();
    }
}
