/*
 * Immutable holder of one quote and last trade. The constructor stores the five figures as given
 * and each getter returns its field with no checks, so NaN prices or negative sizes pass through
 * unchanged.
 */
package com.fenvetro.dxprice.repeater.client;

/**
 * {@link QuoteAndTrade} holding the values it is made with.
 */
public class QuoteAndTradeImpl implements QuoteAndTrade {
    private final double lastTrade;
    private final double bid;
    private final double ask;
    /**
     * Sizes are whole counts kept as long, unlike the double prices.
     */
    private final long bidSize;
    private final long askSize;

    public QuoteAndTradeImpl(double lastTrade, double bid, double ask, long bidSize, long askSize) {
        this.lastTrade = lastTrade;
        this.bid = bid;
        this.ask = ask;
        this.bidSize = bidSize;
        this.askSize = askSize;
    }

    @Override
    public double getLastTrade() {
        return lastTrade;
    }

    @Override
    public double getBid() {
        return bid;
    }

    @Override
    public double getAsk() {
        return ask;
    }

    @Override
    public long getBidSize() {
        return bidSize;
    }

    @Override
    public long getAskSize() {
        return askSize;
    }
}
