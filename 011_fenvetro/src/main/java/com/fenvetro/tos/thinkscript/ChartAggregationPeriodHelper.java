/*
 * Maps numeric aggregation-period values to their names for a fixed list of ChartAggregationPeriod
 * constants, filled once by a static initializer. getName turns any value outside that list into a
 * PeriodArgumentException with a localized message, so callers get either a non-null name or an
 * error.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.PeriodArgumentException;
import com.fenvetro.util.LongHashMap;

import org.jetbrains.annotations.NotNull;

class ChartAggregationPeriodHelper {
    /**
     * Looked up by key through LocalizerHook with this English text given alongside; the %d slot
     * receives the rejected value.
     */
    private static final String INVALID_SECONDARY_PERIOD = LocalizerHook.getString_u(
            "toschart.thinkscript.ChartAggregationPeriodHelper.InvalidSecondaryPeriod",
            "Secondary period '%d' is not valid. Use one of the AggregationPeriod constants. See the " +
                    "thinkScript reference for the list of available constants.");

    /**
     * Keyed by getValue() of each registered constant; nothing changes it after the static block.
     */
    private static final LongHashMap<String> PERIOD_NAMES = new LongHashMap<>();

    static {
        init(ChartAggregationPeriod.MIN1);
        init(ChartAggregationPeriod.MIN2);
        init(ChartAggregationPeriod.MIN3);
        init(ChartAggregationPeriod.MIN4);
        init(ChartAggregationPeriod.MIN5);
        init(ChartAggregationPeriod.MIN10);
        init(ChartAggregationPeriod.MIN15);
        init(ChartAggregationPeriod.MIN20);
        init(ChartAggregationPeriod.MIN30);
        init(ChartAggregationPeriod.HOUR1);
        init(ChartAggregationPeriod.HOUR2);
        init(ChartAggregationPeriod.HOUR4);
        init(ChartAggregationPeriod.DAY);
        init(ChartAggregationPeriod.DAY2);
        init(ChartAggregationPeriod.DAY3);
        init(ChartAggregationPeriod.DAY4);
        init(ChartAggregationPeriod.WEEK);
        init(ChartAggregationPeriod.MONTH);
        init(ChartAggregationPeriod.QUARTER);
        init(ChartAggregationPeriod.YEAR);
        init(ChartAggregationPeriod.OPT_EXP);
    }

    private ChartAggregationPeriodHelper() {
    }

    private static void init(ChartAggregationPeriod cap) {
        PERIOD_NAMES.put(cap.getValue(), cap.getName());
    }

    /**
     * A null lookup result means the value is not among the constants registered above.
     */
    @NotNull
    public static String getName(long value) throws PeriodArgumentException {
        String name = PERIOD_NAMES.get(value);
        if (name == null) {
            throw new PeriodArgumentException(String.format(INVALID_SECONDARY_PERIOD, value));
        }
        return name;
    }
}
