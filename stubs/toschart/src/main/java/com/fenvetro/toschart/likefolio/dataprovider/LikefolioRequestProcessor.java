// Stand-in for the chart engine (com.fenvetro.toschart): sends the requests of the social sentiment
// study to the server.
package com.fenvetro.toschart.likefolio.dataprovider;

import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartResponseListener;

public interface LikefolioRequestProcessor {
    /**
     * The listener is told the answer, or null when none came.
     */
    void process(ChartRequest request, ChartResponseListener listener);
}
