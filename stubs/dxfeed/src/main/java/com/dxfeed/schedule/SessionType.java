// Stand-in for com.dxfeed.schedule.SessionType of the outside dxFeed API, which no registry serves.
package com.dxfeed.schedule;

/**
 * The kind of a trading session: no trading, or trading before, during or after the regular hours.
 */
public enum SessionType {
    NO_TRADING(false),
    PRE_MARKET(true),
    REGULAR(true),
    AFTER_MARKET(true);

    private final boolean trading;

    SessionType(boolean trading) {
        this.trading = trading;
    }

    /**
     * @return true for the sessions with trading
     */
    public boolean isTrading() {
        return trading;
    }
}
