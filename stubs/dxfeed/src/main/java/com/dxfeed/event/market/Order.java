// Stand-in for com.dxfeed.event.market.Order of the outside dxFeed API, which no registry serves.
package com.dxfeed.event.market;

/**
 * An order of an order book: side, price and size, the venue (exchange code and market maker)
 * and the book it comes from, where its index tells it from the other orders. Unknown prices are
 * NaN. Its event flags tell a removed order and the start of a new snapshot of its book.
 */
public class Order extends MarketEvent {
    private static final long serialVersionUID = 1L;

    private OrderSource source;
    private long index;
    private long time;
    private int eventFlags;
    private Side orderSide = Side.UNDEFINED;
    private double price = Double.NaN;
    private long size;
    private char exchangeCode;
    private String marketMaker;

    /**
     * An order whose symbol is set later.
     */
    public Order() {
    }

    public Order(String eventSymbol) {
        super(eventSymbol);
    }

    public OrderSource getSource() {
        return source;
    }

    public void setSource(OrderSource source) {
        this.source = source;
    }

    /**
     * The index of the order in its book, unique for the symbol and source.
     */
    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    /**
     * Time of the last change of the order, in milliseconds since the epoch.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * The event flags of the order, those of {@code com.fenvetro.qd.ng.EventFlag}.
     */
    public int getEventFlags() {
        return eventFlags;
    }

    public void setEventFlags(int eventFlags) {
        this.eventFlags = eventFlags;
    }

    public Side getOrderSide() {
        return orderSide;
    }

    public void setOrderSide(Side orderSide) {
        this.orderSide = orderSide;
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

    public char getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(char exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    /**
     * @return the market maker or venue identifier, or null
     */
    public String getMarketMaker() {
        return marketMaker;
    }

    public void setMarketMaker(String marketMaker) {
        this.marketMaker = marketMaker;
    }

    @Override
    public String toString() {
        return "Order{" + getEventSymbol() +
            ", source=" + source +
            ", index=" + index +
            ", side=" + orderSide +
            ", price=" + price +
            ", size=" + size +
            ", exchange=" + exchangeCode +
            ", mm=" + marketMaker +
            "}";
    }
}
