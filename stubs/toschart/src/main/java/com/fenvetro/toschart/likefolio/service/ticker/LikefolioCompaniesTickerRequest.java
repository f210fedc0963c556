// Stand-in for the chart engine (com.fenvetro.toschart): the request for the symbols that have
// Likefolio data.
package com.fenvetro.toschart.likefolio.service.ticker;

import com.fenvetro.toschart.net.ChartRequest;

public class LikefolioCompaniesTickerRequest extends ChartRequest {
    private static final long serialVersionUID = 1L;
}
