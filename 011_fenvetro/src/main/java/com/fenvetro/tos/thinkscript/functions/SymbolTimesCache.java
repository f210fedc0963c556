package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.util.LRUCache;
import com.fenvetro.util.Timing;

/**
 * The class is responsible for caching start and end of RTH session.
 * Actually this is just a tiny wrapper of SymbolTimes.
 */
public class SymbolTimesCache {

    /**
     * Each cache keeps at most 256 symbols; a miss calls SymbolTimes once for that symbol.
     */
    private static final int CACHE_SIZE = 256;

    private static final LRUCache<String, Long> START_OF_RTH = new LRUCache<String, Long>("START_OF_ETH", CACHE_SIZE) {
        @Override
        protected Long resolveValue(String symbol) {
            return SymbolTimes.getStartOfRth(symbol);
        }
    }.registerMBean();

    private static final LRUCache<String, Long> END_OF_ETH = new LRUCache<String, Long>("END_OF_ETH", CACHE_SIZE) {
        @Override
        protected Long resolveValue(String symbol) {
            return SymbolTimes.getEndOfRth(symbol);
        }
    }.registerMBean();


    private SymbolTimesCache() { // use static methods
    }

    public static long getRTHStartTime(Timing.Day cstDay, String symbol) {
        // day_end minus one day is the start of the day, so the cached value is taken as millis
        // from the day's start.
        return cstDay.day_end + START_OF_RTH.get(symbol) - 86400000L; // one day in millis
    }

    public static long getRTHEndTime(Timing.Day cstDay, String symbol) {
        return cstDay.day_end + END_OF_ETH.get(symbol) - 86400000L; // one day in millis
    }
}
