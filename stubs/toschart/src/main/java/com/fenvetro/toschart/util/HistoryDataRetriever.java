// Stand-in for the chart engine (com.fenvetro.toschart): reads history data.
package com.fenvetro.toschart.util;

import com.fenvetro.qd.QDTicker;

public class HistoryDataRetriever {
    private final QDTicker ticker;

    /**
     * Reads history data through the ticker.
     */
    public HistoryDataRetriever(QDTicker ticker) {
        this.ticker = ticker;
    }

    public QDTicker getTicker() {
        return ticker;
    }
}
