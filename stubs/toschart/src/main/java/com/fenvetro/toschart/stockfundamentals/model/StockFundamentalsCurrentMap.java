// Stand-in for the chart engine (com.fenvetro.toschart): the current stock fundamentals values.
package com.fenvetro.toschart.stockfundamentals.model;

import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The known stock fundamentals values by key, safe to use from several threads.
 */
public class StockFundamentalsCurrentMap extends ConcurrentHashMap<StockFundamentalsSubscriptionKey, Double> {
    private static final long serialVersionUID = 1L;
}
