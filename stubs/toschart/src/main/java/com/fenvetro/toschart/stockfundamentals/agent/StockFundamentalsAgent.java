// Stand-in for the chart engine (com.fenvetro.toschart): the source of stock fundamentals values
// that thinkScript reads.
package com.fenvetro.toschart.stockfundamentals.agent;

/**
 * Answers stock fundamentals values and subscribes to the ones asked for; it calls the data change
 * callback when values it answered change.
 */
public interface StockFundamentalsAgent {
    /**
     * Knows no values: every value is NaN, and it never calls the callback.
     */
    StockFundamentalsAgent VOID = new StockFundamentalsAgent() {
        @Override
        public double getFundamentalsDataAndSubscribe(StockFundamentalsSubscriptionKey key) {
            return Double.NaN;
        }

        @Override
        public void setDataChangeCallback(Runnable callback) {
        }

        @Override
        public void reset() {
        }
    };

    /**
     * Returns the value of the key, NaN while it is not known, and subscribes to it.
     */
    double getFundamentalsDataAndSubscribe(StockFundamentalsSubscriptionKey key);

    void setDataChangeCallback(Runnable callback);

    /**
     * Drops the values and subscriptions held.
     */
    void reset();
}
