// Stand-in for com.dxfeed.event.market.Quote of the outside dxFeed API, which no registry serves.
package com.dxfeed.event.market;

/**
 * The best bid and ask of an instrument. Prices that are not known are NaN.
 */
public class Quote extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private double bidPrice = Double.NaN;
    private double askPrice = Double.NaN;

    public Quote(String eventSymbol) {
        super(eventSymbol);
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }
}
