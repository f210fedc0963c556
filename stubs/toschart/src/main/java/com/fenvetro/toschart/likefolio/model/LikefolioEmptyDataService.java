// Stand-in for the chart engine (com.fenvetro.toschart): told when there is no social sentiment
// data for a symbol.
package com.fenvetro.toschart.likefolio.model;

public interface LikefolioEmptyDataService {
    void onEmptyData(String symbol);
}
