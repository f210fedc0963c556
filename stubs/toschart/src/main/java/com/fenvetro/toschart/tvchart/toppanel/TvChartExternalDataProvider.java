// Stand-in for the chart engine (com.fenvetro.toschart): the quote of the symbol the simple chart
// shows, for the panel above it.
package com.fenvetro.toschart.tvchart.toppanel;

import com.fenvetro.tos.qdext.DoubleFormat;

public interface TvChartExternalDataProvider {
    /**
     * The callback is run each time the quote of the subscribed symbol changes.
     */
    void setOnDataCallBack(Runnable callBack);

    void subscribe(String symbol);

    /**
     * Stops telling the callback.
     */
    void close();

    double getLastBid();

    double getLastAsk();

    double getNetChange();

    double getPercentChange();

    double getLastPrice();

    DoubleFormat getNetChangeFormat();
}
