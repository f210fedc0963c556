// Stand-in for com.dxfeed.schedule.DayFilter of the outside dxFeed API, which no registry serves.
package com.dxfeed.schedule;

/**
 * Selects the days a search stops at.
 */
public enum DayFilter {
    /**
     * Days with trading.
     */
    TRADING,
    /**
     * Days without trading (weekends and holidays).
     */
    NON_TRADING;

    /**
     * @return true if the day is one this filter selects
     */
    public boolean accept(Day day) {
        return this == TRADING ? day.isTrading() : !day.isTrading();
    }
}
