// Stand-in for com.dxfeed.event.market.Order of the outside dxFeed API, which no registry serves.
package com.dxfeed.event.market;

/**
 * An order of an order book: side, price and size, the venue (exchange code and market maker)
 * and the book it comes from. Unknown prices are NaN.
 */
public class Order extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private OrderSource source;
    private Side orderSide = Side.UNDEFINED;
    private double price = Double.NaN;
    private long size;
    private char exchangeCode;
    private String marketMaker;

    public OrderSource getSource() {
        return source;
    }

    public Side getOrderSide() {
        return orderSide;
    }

    public double getPrice() {
        return price;
    }

    public long getSize() {
        return size;
    }

    public char getExchangeCode() {
        return exchangeCode;
    }

    /**
     * @return the market maker or venue identifier, or null
     */
    public String getMarketMaker() {
        return marketMaker;
    }
}
