// Stand-in for com.dxfeed.event.market.Side of the outside dxFeed API, which no registry serves.
package com.dxfeed.event.market;

/**
 * Side of an order or of the aggressor of a trade.
 */
public enum Side {
    UNDEFINED,
    BUY,
    SELL;

    private static final Side[] BY_CODE = values();

    /**
     * The side of a two-bit code as it stands in event flags: 0 undefined, 1 buy, 2 sell; any
     * other code gives {@link #UNDEFINED}.
     */
    public static Side valueOf(int code) {
        return code >= 0 && code < BY_CODE.length ? BY_CODE[code] : UNDEFINED;
    }
}
