// Stand-in for com.dxfeed.event.option.TheoPrice of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.event.option;

import com.dxfeed.event.market.MarketEvent;

/**
 * The theoretical price of an option and the figures it was computed from. Values that are not
 * known are NaN.
 */
public class TheoPrice extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private double price = Double.NaN;
    private double underlyingPrice = Double.NaN;
    private double delta = Double.NaN;
    private double gamma = Double.NaN;
    private double dividend = Double.NaN;
    private double interest = Double.NaN;
    private long time;

    /**
     * A theoretical price whose symbol is set later.
     */
    public TheoPrice() {
    }

    public TheoPrice(String eventSymbol) {
        super(eventSymbol);
    }

    public double getPrice() {
        return price;
    }

    public double getUnderlyingPrice() {
        return underlyingPrice;
    }

    public double getDelta() {
        return delta;
    }

    public double getGamma() {
        return gamma;
    }

    public double getDividend() {
        return dividend;
    }

    public double getInterest() {
        return interest;
    }

    /**
     * Time the price was computed at, in milliseconds since the epoch.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setUnderlyingPrice(double underlyingPrice) {
        this.underlyingPrice = underlyingPrice;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
    }

    public void setDividend(double dividend) {
        this.dividend = dividend;
    }

    public void setInterest(double interest) {
        this.interest = interest;
    }
}
