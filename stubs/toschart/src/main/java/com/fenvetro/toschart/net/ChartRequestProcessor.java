// Stand-in for the chart engine (com.fenvetro.toschart): sends a chart request to the server over
// the quote-data ticker. The stand-in has no chart request service behind the ticker, so no answer
// comes: the listener is told null once the timeout has passed.
package com.fenvetro.toschart.net;

import com.fenvetro.qd.QDTicker;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends one request and tells the listener its answer, or null when none came within the timeout.
 */
public class ChartRequestProcessor {
    private final ChartResponseListener listener;
    private final int timeoutSec;

    public ChartRequestProcessor(QDTicker ticker, ChartRequest request, ChartResponseListener listener,
                                 int timeoutSec) {
        this.listener = listener;
        this.timeoutSec = timeoutSec;
    }

    /**
     * Returns at once; the listener is told on another thread.
     */
    public void asynchRequest() {
        CompletableFuture.delayedExecutor(timeoutSec, TimeUnit.SECONDS)
            .execute(() -> listener.responseAvailable(null));
    }
}
