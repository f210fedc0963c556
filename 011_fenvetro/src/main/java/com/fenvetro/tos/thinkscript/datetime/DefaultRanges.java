/*
 * Maps each chart aggregation period to a default chart range and derives a start time from that
 * range. The table is built once in the static block and wrapped read-only. Lookups take either a
 * ChartAggregationPeriod or a ThinkscriptAggregationPeriod, and the second kind of overload
 * unwraps getPeriod() and calls the first.
 */
package com.fenvetro.tos.thinkscript.datetime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.constants.ThinkscriptAggregationPeriod;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public class DefaultRanges {

    private static final SortedMap<ChartAggregationPeriod, ChartRange> RANGE_BY_AGGREGATION_PERIOD;

    static {
        // Keys are ordered and matched by CandlePeriodUtil.compareWithinType on their getPeriod()
        // values, so get() finds a key through that comparison and not through equals.
        SortedMap<ChartAggregationPeriod, ChartRange> tempRangeMap = new TreeMap<>((cap1, cap2) ->
            CandlePeriodUtil.compareWithinType(cap1.getPeriod(), cap2.getPeriod()));

        tempRangeMap.put(ChartAggregationPeriod.MIN1, ChartRange.DAY1);
        tempRangeMap.put(ChartAggregationPeriod.MIN2, ChartRange.DAY2);
        tempRangeMap.put(ChartAggregationPeriod.MIN3, ChartRange.DAY3);
        tempRangeMap.put(ChartAggregationPeriod.MIN4, ChartRange.DAY4);
        tempRangeMap.put(ChartAggregationPeriod.MIN5, ChartRange.DAY5);
        // Ranges may repeat: MIN5, MIN10 and MIN15 all map to DAY5, so a lookup of MIN10 returns
        // DAY5.
        tempRangeMap.put(ChartAggregationPeriod.MIN10, ChartRange.DAY5);
        tempRangeMap.put(ChartAggregationPeriod.MIN15, ChartRange.DAY5);
        tempRangeMap.put(ChartAggregationPeriod.MIN20, ChartRange.DAY10);
        tempRangeMap.put(ChartAggregationPeriod.MIN30, ChartRange.DAY10);
        tempRangeMap.put(ChartAggregationPeriod.HOUR1, ChartRange.DAY20);
        tempRangeMap.put(ChartAggregationPeriod.HOUR2, ChartRange.DAY90);
        tempRangeMap.put(ChartAggregationPeriod.HOUR4, ChartRange.DAY180);
        tempRangeMap.put(ChartAggregationPeriod.DAY, ChartRange.YEAR1);
        tempRangeMap.put(ChartAggregationPeriod.DAY2, ChartRange.YEAR2);
        tempRangeMap.put(ChartAggregationPeriod.DAY3, ChartRange.YEAR2);
        tempRangeMap.put(ChartAggregationPeriod.DAY4, ChartRange.YEAR2);
        tempRangeMap.put(ChartAggregationPeriod.WEEK, ChartRange.YEAR3);
        tempRangeMap.put(ChartAggregationPeriod.MONTH, ChartRange.YEAR10);
        tempRangeMap.put(ChartAggregationPeriod.OPT_EXP, ChartRange.YEAR10);
        tempRangeMap.put(ChartAggregationPeriod.QUARTER, ChartRange.YEAR20);
        tempRangeMap.put(ChartAggregationPeriod.YEAR, ChartRange.MAX);

        RANGE_BY_AGGREGATION_PERIOD = Collections.unmodifiableSortedMap(tempRangeMap);
    }

    private DefaultRanges() {
    }

    @Deprecated
    public static long getBeginDate(ChartAggregationPeriod aggregationPeriod) {
        // The begin date is taken relative to the current clock time, so repeated calls can return
        // later values. For a period with no entry, get returns null before getBeginDate is
        // reached.
        return RANGE_BY_AGGREGATION_PERIOD.get(aggregationPeriod).getBeginDate(System.currentTimeMillis());
    }


    public static long getBeginDate(ThinkscriptAggregationPeriod aggregationPeriod) {
        return getBeginDate(aggregationPeriod.getPeriod());
    }

    @Deprecated
    public static ChartRange getDefaultRange(ChartAggregationPeriod aggregationPeriod) {
        ChartRange range = RANGE_BY_AGGREGATION_PERIOD.get(aggregationPeriod);
        // An unknown period fails here with a message naming it, instead of returning null.
        if (range == null) throw new NullPointerException("no range for " + aggregationPeriod);
        return range;
    }

    public static ChartRange getDefaultRange(ThinkscriptAggregationPeriod aggregationPeriod) {
        return getDefaultRange(aggregationPeriod.getPeriod());
    }
}
