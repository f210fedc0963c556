// Stand-in for com.dxfeed.schedule.SessionFilter of the outside dxFeed API, which no registry serves.
package com.dxfeed.schedule;

/**
 * Selects the sessions a search stops at.
 */
public enum SessionFilter {
    /**
     * Every session.
     */
    ANY,
    /**
     * Sessions with trading (pre-market, regular and after-market).
     */
    TRADING,
    /**
     * Sessions without trading.
     */
    NO_TRADING;

    /**
     * @return true if the session is one this filter selects
     */
    public boolean accept(Session session) {
        switch (this) {
        case TRADING:
            return session.isTrading();
        case NO_TRADING:
            return !session.isTrading();
        default:
            return true;
        }
    }
}
