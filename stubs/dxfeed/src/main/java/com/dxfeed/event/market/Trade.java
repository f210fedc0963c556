// Stand-in for com.dxfeed.event.market.Trade of the outside dxFeed API, which no registry serves.
package com.dxfeed.event.market;

/**
 * The last trade of an instrument. A price or size that is not known is NaN; the size read as
 * {@code long} is then 0.
 */
public class Trade extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private double price = Double.NaN;
    private double size = Double.NaN;
    private double dayVolume = Double.NaN;
    private long time;
    private char exchangeCode;

    /**
     * A trade whose symbol is set later.
     */
    public Trade() {
    }

    public Trade(String eventSymbol) {
        super(eventSymbol);
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The size as a whole number, 0 when it is not known.
     */
    public long getSize() {
        return (long) size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public double getSizeAsDouble() {
        return size;
    }

    public void setSizeAsDouble(double size) {
        this.size = size;
    }

    /**
     * The volume of the trading day so far, NaN when it is not known.
     */
    public double getDayVolumeAsDouble() {
        return dayVolume;
    }

    /**
     * The volume of the trading day so far.
     */
    public void setDayVolumeAsDouble(double dayVolume) {
        this.dayVolume = dayVolume;
    }

    /**
     * Time of the trade, in milliseconds since the epoch.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Code of the exchange of the trade, '\0' when none.
     */
    public char getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(char exchangeCode) {
        this.exchangeCode = exchangeCode;
    }
}
