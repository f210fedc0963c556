// Stand-in for the chart engine (com.fenvetro.toschart): a request for history data.
package com.fenvetro.toschart.net;

public class HistoryDataRequest extends ChartRequest {
    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final long fromTime;
    private final long toTime;

    public HistoryDataRequest(String symbol, long fromTime, long toTime) {
        this.symbol = symbol;
        this.fromTime = fromTime;
        this.toTime = toTime;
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
}
