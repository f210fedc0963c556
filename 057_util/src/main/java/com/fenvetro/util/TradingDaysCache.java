package com.fenvetro.util;

/**
 * Counts trading days, Monday to Friday. One instance is shared.
 */
public class TradingDaysCache {
    private static final TradingDaysCache INSTANCE = new TradingDaysCache();

    private TradingDaysCache() {
    }

    public static TradingDaysCache getOrCreateInstance() {
        return INSTANCE;
    }

    /**
     * Returns the number of trading days of the symbol from one day to another, both included;
     * ids are days since 1970-01-01.
     */
    public int countTradingDays(String symbol, int fromDayId, int toDayId) {
        int count = 0;
        for (int dayId = fromDayId; dayId <= toDayId; dayId++) {
            // 1970-01-01 was a Thursday, so day id 4 is a Monday.
            if (Math.floorMod(dayId - 4, 7) < 5)
                count++;
        }
        return count;
    }
}
