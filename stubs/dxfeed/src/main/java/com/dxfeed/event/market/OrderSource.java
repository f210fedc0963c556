// Stand-in for com.dxfeed.event.market.OrderSource of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.event.market;

import java.io.Serializable;

/**
 * Where the orders of an order book come from: the composite best bid and ask, or the book of
 * one venue. There is one instance of each source, so sources compare by identity.
 */
public final class OrderSource implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The composite best bid and best ask.
     */
    public static final OrderSource COMPOSITE_BID = new OrderSource("COMPOSITE_BID");
    public static final OrderSource COMPOSITE_ASK = new OrderSource("COMPOSITE_ASK");
    /**
     * The NASDAQ TotalView book.
     */
    public static final OrderSource NTV = new OrderSource("NTV");
    /**
     * The books of the BATS and Direct Edge venues.
     */
    public static final OrderSource BYX = new OrderSource("BYX");
    public static final OrderSource BZX = new OrderSource("BZX");
    public static final OrderSource DEA = new OrderSource("DEA");
    public static final OrderSource DEX = new OrderSource("DEX");

    private final String name;

    private OrderSource(String name) {
        this.name = name;
    }

    /**
     * Returns the source of the name, or null when there is none.
     */
    public static OrderSource valueOf(String name) {
        for (OrderSource source : new OrderSource[] {COMPOSITE_BID, COMPOSITE_ASK, NTV, BYX, BZX, DEA, DEX}) {
            if (source.name.equals(name))
                return source;
        }
        return null;
    }

    /**
     * Keeps a deserialized source the same instance as the constant.
     */
    private Object readResolve() {
        OrderSource source = valueOf(name);
        return source != null ? source : this;
    }

    @Override
    public String toString() {
        return name;
    }
}
