// Stand-in for the chart engine (com.fenvetro.toschart): the answer to a request for history data.
package com.fenvetro.toschart.net;

import com.fenvetro.toschart.core.data.ChartBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of a {@link HistoryDataRequest}, oldest first: their times, prices and volumes.
 */
public class HistoryDataResponse extends ChartResponse {
    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final long[] times;
    private final double[] open;
    private final double[] high;
    private final double[] low;
    private final double[] close;
    private final double[] volume;

    public HistoryDataResponse(String symbol, long[] times, double[] open, double[] high, double[] low,
                               double[] close, double[] volume) {
        this.symbol = symbol;
        this.times = times;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    public String getSymbol() {
        return symbol;
    }

    public List<ChartBar> getBars() {
        List<ChartBar> bars = new ArrayList<>(times.length);
        for (int i = 0; i < times.length; i++)
            bars.add(new ChartBar(times[i], open[i], high[i], low[i], close[i], volume[i]));
        return bars;
    }
}
