package com.fenvetro.dxprice.repeater.client;

/**
 * The market prices of an instrument: last trade and best bid and ask with their sizes. A size of
 * 0 means that side of the quote is empty.
 */
public interface QuoteAndTrade {
    double getLastTrade();

    double getBid();

    double getAsk();

    long getBidSize();

    long getAskSize();
}
