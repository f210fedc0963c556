// Stand-in for com.dxfeed.event.market.TimeAndSale of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.event.market;

/**
 * One trade of the time and sales tape, with the bid and ask at its time. Prices that are not
 * known are NaN; the aggressor side is {@link Side#UNDEFINED} until known.
 */
public class TimeAndSale extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private long time;
    private char exchangeCode;
    private double price = Double.NaN;
    private long size;
    private double bidPrice = Double.NaN;
    private double askPrice = Double.NaN;
    private String exchangeSaleConditions;
    private char tradeThroughExempt;
    private Side aggressorSide = Side.UNDEFINED;

    public TimeAndSale(String eventSymbol) {
        super(eventSymbol);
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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
     * The sale condition characters as the exchange gives them, null when none.
     */
    public String getExchangeSaleConditions() {
        return exchangeSaleConditions;
    }

    public void setExchangeSaleConditions(String exchangeSaleConditions) {
        this.exchangeSaleConditions = exchangeSaleConditions;
    }

    /**
     * The trade-through-exempt flag character, '\0' when none.
     */
    public char getTradeThroughExempt() {
        return tradeThroughExempt;
    }

    public void setTradeThroughExempt(char tradeThroughExempt) {
        this.tradeThroughExempt = tradeThroughExempt;
    }

    public Side getAggressorSide() {
        return aggressorSide;
    }

    public void setAggressorSide(Side aggressorSide) {
        this.aggressorSide = aggressorSide;
    }

    @Override
    public String toString() {
        return "TimeAndSale{" + getEventSymbol() +
            ", time=" + time +
            ", exchange=" + exchangeCode +
            ", price=" + price +
            ", size=" + size +
            ", bid=" + bidPrice +
            ", ask=" + askPrice +
            ", conditions=" + exchangeSaleConditions +
            ", tte=" + tradeThroughExempt +
            ", side=" + aggressorSide +
            "}";
    }
}
