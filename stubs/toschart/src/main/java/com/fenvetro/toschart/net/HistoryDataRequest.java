// Stand-in for the chart engine (com.fenvetro.toschart): a request for history data.
package com.fenvetro.toschart.net;

/**
 * Asks for the bars of a symbol of an aggregation period (milliseconds) from a time to a time.
 */
public class HistoryDataRequest extends ChartRequest {
    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final long fromTime;
    private final long toTime;
    private final long aggregationPeriod;

    public HistoryDataRequest(String symbol, long fromTime, long toTime, long aggregationPeriod) {
        this.symbol = symbol;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.aggregationPeriod = aggregationPeriod;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public long getAggregationPeriod() {
        return aggregationPeriod;
    }
}
