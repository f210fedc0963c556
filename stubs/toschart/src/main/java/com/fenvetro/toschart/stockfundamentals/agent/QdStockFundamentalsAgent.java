// Stand-in for the chart engine (com.fenvetro.toschart): the stock fundamentals agent over the
// quote-data history. The stand-in has no fundamentals feed of its own: it answers from the current
// map it is given.
package com.fenvetro.toschart.stockfundamentals.agent;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.toschart.stockfundamentals.model.StockFundamentalsCurrentMap;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * Answers the values that its current map holds and NaN for the others. The executor and the agent
 * supplier that the engine would subscribe through are taken for its signature; the stand-in does
 * not subscribe, so values not in the map stay NaN.
 */
public class QdStockFundamentalsAgent implements StockFundamentalsAgent {
    private final StockFundamentalsCurrentMap currentMap;
    private volatile Runnable dataChangeCallback;

    public QdStockFundamentalsAgent(Executor executor, Supplier<QDAgent> historyAgentSupplier,
                                    StockFundamentalsCurrentMap currentMap) {
        this.currentMap = currentMap;
    }

    @Override
    public double getFundamentalsDataAndSubscribe(StockFundamentalsSubscriptionKey key) {
        Double value = currentMap.get(key);
        return value == null ? Double.NaN : value;
    }

    @Override
    public void setDataChangeCallback(Runnable callback) {
        this.dataChangeCallback = callback;
    }

    @Override
    public void reset() {
        currentMap.clear();
    }
}
