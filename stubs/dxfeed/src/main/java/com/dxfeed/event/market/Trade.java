// Stand-in for com.dxfeed.event.market.Trade of the outside dxFeed API, which no registry serves.
package com.dxfeed.event.market;

/**
 * The last trade of an instrument. A price that is not known is NaN.
 */
public class Trade extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private double price = Double.NaN;

    public Trade(String eventSymbol) {
        super(eventSymbol);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
