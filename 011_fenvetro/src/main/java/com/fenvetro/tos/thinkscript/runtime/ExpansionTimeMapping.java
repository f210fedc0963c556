package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.thinkscript.runtime.subscription.SubscriptionKey;
import com.fenvetro.tos.util.CompositeSymbol;

import java.util.Arrays;

/**
 * The ExpansionTimeMapping class provides mapping from index of primary series to corresponding index of secondary series.
 *
 */
public class ExpansionTimeMapping {
    /**
     * Count of secondary period end times precomputed past the last historical secondary bar. A
     * primary time beyond all of them maps to lastSecondaryIndex + 1000.
     */
    private static final int MAX_EXPANSION_SIZE = 1000;

    private final SubscriptionKey secondary;
    private final boolean tradingHoursOnly;

    /**
     * Holds ascending end times, as required by the binarySearch below.
     */
    private final long[] expansionCache = new long[MAX_EXPANSION_SIZE];
    /**
     * Sentinels, so the first call rebuilds the cache unless both passed values equal them.
     */
    private long lastSavedSecondaryTime = Long.MIN_VALUE;
    private int lastSavedSecondaryIndex = Integer.MIN_VALUE;

    public ExpansionTimeMapping(SubscriptionKey secondary, boolean isTradingHoursOnly) {
        this.secondary = secondary;
        this.tradingHoursOnly = isTradingHoursOnly;

        Arrays.fill(expansionCache, Integer.MAX_VALUE);
    }

    /**
     * Calculates the secondary series index which contains given primary series time
     * starting from the last time of historical data of the secondary series.
     *
     * @param primaryIndex local index on primary series.
     * @param primaryTime specified time for primary series
     * @return a number: index of the secondary series, corresponding to specified primary index.
     */
    public int generateSecondaryIndexByPrimary(int primaryIndex, long primaryTime, int lastSecondaryIndex, long lastSecondaryTime) {
        ChartAggregationPeriod secondaryPeriod = secondary.getPeriod();

        // The cache is rebuilt only when the last historical secondary bar changes. Otherwise it
        // is reused for every primary bar.
        if (lastSecondaryIndex != lastSavedSecondaryIndex || lastSecondaryTime != lastSavedSecondaryTime) {
            Arrays.fill(expansionCache, Long.MAX_VALUE); // clear expansionCache
            lastSavedSecondaryTime = lastSecondaryTime;
            lastSavedSecondaryIndex = lastSecondaryIndex;

            // fill the secondary end-of-period times
            long nextStartTime;

            CompositeSymbol secondarySymbol = secondary.getSymbol().getBaseComposite();
            nextStartTime = lastSavedSecondaryTime;
            int index = 0;
            do {
                // Each step starts from the previous result, so the entries are the end times of
                // the next periods in order.
                nextStartTime = ChartDataUtils.getNextTime(secondaryPeriod, secondarySymbol, nextStartTime, tradingHoursOnly, true);

                long endOfPeriodTime;
                if (secondaryPeriod.isIntraday()) {
                    // intraday data
                    endOfPeriodTime = nextStartTime;
                } else {
                    long actualTimeToFind = nextStartTime - 1; // nextStartTime is the end of the previous day
                    endOfPeriodTime = SecondaryAggregationDataMapper.getRolloverTime(actualTimeToFind, secondarySymbol);
                }
                expansionCache[index] = endOfPeriodTime;
            } while (++index < MAX_EXPANSION_SIZE);
        }

        // The first period gets offset 0, so this matches the search below for times at or before
        // the first end time.
        if (primaryTime < expansionCache[0]) {
            // primary is before first secondary candle
            return lastSavedSecondaryIndex;
        }

        // The insertion point is the first period whose end time is >= primaryTime. For example,
        // with end times [100, 200, 300] and last index 50, time 150 or 200 gives 51 and time 250
        // gives 52.
        int proposedIndex = Arrays.binarySearch(expansionCache, primaryTime);
        if (proposedIndex < 0)
            proposedIndex = -(proposedIndex + 1);
        return lastSavedSecondaryIndex + proposedIndex;
    }
}
