// Stand-in for the chart engine (com.fenvetro.toschart): sends the requests of the social sentiment
// study over the quote-data ticker.
package com.fenvetro.toschart.likefolio.dataprovider;

import com.fenvetro.qd.QDTicker;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestProcessor;
import com.fenvetro.toschart.net.ChartResponseListener;

/**
 * Each request waits for its answer at most 30 seconds.
 */
public class LikefolioTickerRequestProcessor implements LikefolioRequestProcessor {
    private static final int TIMEOUT_SEC = 30;

    private final QDTicker ticker;

    public LikefolioTickerRequestProcessor(QDTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void process(ChartRequest request, ChartResponseListener listener) {
        new ChartRequestProcessor(ticker, request, listener, TIMEOUT_SEC).asynchRequest();
    }
}
