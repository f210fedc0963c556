// Stand-in for the chart engine (com.fenvetro.toschart): the symbols that have Likefolio data.
package com.fenvetro.toschart.likefolio.service.ticker;

import com.fenvetro.toschart.net.ChartResponse;

import java.util.Set;

public class LikefolioCompaniesTickerResponse extends ChartResponse {
    private static final long serialVersionUID = 1L;

    private final Set<String> availableTickers;

    public LikefolioCompaniesTickerResponse(Set<String> availableTickers) {
        this.availableTickers = availableTickers;
    }

    public Set<String> getAvailableTickers() {
        return availableTickers;
    }
}
