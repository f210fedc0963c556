// Stand-in for the chart engine (com.fenvetro.toschart): the symbol a chart shows, with its
// candle attributes.
package com.fenvetro.toschart.core;

import com.dxfeed.event.candle.CandleSymbol;

public final class ChartSymbol {
    private final CandleSymbol fullSymbol;

    public ChartSymbol(CandleSymbol fullSymbol) {
        this.fullSymbol = fullSymbol;
    }

    public CandleSymbol getFullSymbol() {
        return fullSymbol;
    }
}
