// Stand-in for com.dxfeed.event.market.Summary of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.event.market;

/**
 * The open, high, low and close prices of an instrument's trading day. Prices that are not known
 * are NaN.
 */
public class Summary extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private double dayOpenPrice = Double.NaN;
    private double dayHighPrice = Double.NaN;
    private double dayLowPrice = Double.NaN;
    private double dayClosePrice = Double.NaN;

    public Summary(String eventSymbol) {
        super(eventSymbol);
    }

    public void setDayOpenPrice(double dayOpenPrice) {
        this.dayOpenPrice = dayOpenPrice;
    }

    public void setDayHighPrice(double dayHighPrice) {
        this.dayHighPrice = dayHighPrice;
    }

    public void setDayLowPrice(double dayLowPrice) {
        this.dayLowPrice = dayLowPrice;
    }

    public void setDayClosePrice(double dayClosePrice) {
        this.dayClosePrice = dayClosePrice;
    }
}
