// Stand-in for com.dxfeed.event.market.Quote of the outside dxFeed API, which no registry serves.
package com.dxfeed.event.market;

/**
 * The best bid and ask of an instrument. Prices and sizes that are not known are NaN; the sizes
 * read as {@code long} are then 0.
 */
public class Quote extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private double bidPrice = Double.NaN;
    private double askPrice = Double.NaN;
    private double bidSize = Double.NaN;
    private double askSize = Double.NaN;
    private long bidTime;
    private long askTime;
    private char bidExchangeCode;
    private char askExchangeCode;

    /**
     * A quote whose symbol is set later.
     */
    public Quote() {
    }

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

    /**
     * The bid size as a whole number, 0 when it is not known.
     */
    public long getBidSize() {
        return (long) bidSize;
    }

    public void setBidSize(long bidSize) {
        this.bidSize = bidSize;
    }

    public double getBidSizeAsDouble() {
        return bidSize;
    }

    public void setBidSizeAsDouble(double bidSize) {
        this.bidSize = bidSize;
    }

    /**
     * The ask size as a whole number, 0 when it is not known.
     */
    public long getAskSize() {
        return (long) askSize;
    }

    public void setAskSize(long askSize) {
        this.askSize = askSize;
    }

    public double getAskSizeAsDouble() {
        return askSize;
    }

    public void setAskSizeAsDouble(double askSize) {
        this.askSize = askSize;
    }

    /**
     * Time of the last bid change, in milliseconds since the epoch.
     */
    public void setBidTime(long bidTime) {
        this.bidTime = bidTime;
    }

    /**
     * Time of the last ask change, in milliseconds since the epoch.
     */
    public void setAskTime(long askTime) {
        this.askTime = askTime;
    }

    /**
     * Code of the exchange of the bid, '\0' when none.
     */
    public char getBidExchangeCode() {
        return bidExchangeCode;
    }

    public void setBidExchangeCode(char bidExchangeCode) {
        this.bidExchangeCode = bidExchangeCode;
    }

    /**
     * Code of the exchange of the ask, '\0' when none.
     */
    public char getAskExchangeCode() {
        return askExchangeCode;
    }

    public void setAskExchangeCode(char askExchangeCode) {
        this.askExchangeCode = askExchangeCode;
    }
}
