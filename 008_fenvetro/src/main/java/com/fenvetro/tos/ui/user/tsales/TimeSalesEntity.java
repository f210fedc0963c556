package com.fenvetro.tos.ui.user.tsales;

/**
 * One trade of a symbol's time and sales: when, at what price and size, on which exchange, and the
 * bid and ask at the moment. Trades of the same time are told apart by their sequence.
 */
public class TimeSalesEntity {
    private final String symbol;
    private final long time;
    private final int sequence;
    private final double price;
    private final long size;
    private final char exchange;
    private final double bid;
    private final double ask;

    public TimeSalesEntity(String symbol, long time, int sequence, double price, long size, char exchange,
        double bid, double ask)
    {
        this.symbol = symbol;
        this.time = time;
        this.sequence = sequence;
        this.price = price;
        this.size = size;
        this.exchange = exchange;
        this.bid = bid;
        this.ask = ask;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns the time of the trade in milliseconds.
     */
    public long getTime() {
        return time;
    }

    public int getSequence() {
        return sequence;
    }

    public double getPrice() {
        return price;
    }

    public long getSize() {
        return size;
    }

    public char getExchange() {
        return exchange;
    }

    public double getBid() {
        return bid;
    }

    public double getAsk() {
        return ask;
    }

    /**
     * Returns where the trade went off against the quote of the moment: 1 at or above the ask, -1
     * at or below the bid, 0 between them, NaN when the bid or the ask is missing.
     */
    public double getTrend() {
        if (Double.isNaN(bid) || Double.isNaN(ask))
            return Double.NaN;
        if (price >= ask)
            return 1;
        if (price <= bid)
            return -1;
        return 0;
    }

    @Override
    public String toString() {
        return "TimeSalesEntity{" + symbol + ", " + time + "/" + sequence + ", " + size + "@" + price + ", " +
            exchange + ", " + bid + "x" + ask + "}";
    }
}
