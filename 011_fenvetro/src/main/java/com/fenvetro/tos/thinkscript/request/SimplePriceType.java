package com.fenvetro.tos.thinkscript.request;

import com.dxfeed.event.candle.CandlePrice;

/**
 * The price a chart's bars are built from, as scripts see it (its name is what GetPriceType
 * returns).
 */
public enum SimplePriceType {
    LAST(CandlePrice.LAST),
    BID(CandlePrice.BID),
    ASK(CandlePrice.ASK),
    MARK(CandlePrice.MARK);

    private final CandlePrice priceType;

    SimplePriceType(CandlePrice priceType) {
        this.priceType = priceType;
    }

    /**
     * The candle price of bars of this price.
     */
    public CandlePrice getPriceType() {
        return priceType;
    }
}
