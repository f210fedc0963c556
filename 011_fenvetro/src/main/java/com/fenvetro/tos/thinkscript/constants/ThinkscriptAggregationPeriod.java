/*
 * Defines the ThinkScript "AggregationPeriod" constants. Each constant is tied to a
 * ChartAggregationPeriod, and that period supplies its Long id. getConstantName prefixes the
 * stored name with "AggregationPeriod.", and ThinkscriptAggPeriodUtil inverts the period link
 * through a map. getAllPeriods lists the chart periods in declaration order.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum ThinkscriptAggregationPeriod implements ThinkScriptEnum<Long> {
    /**
     * The first argument is the script name after the prefix. For every constant here it matches
     * the enum name, so TWO_MIN becomes "AggregationPeriod.TWO_MIN".
     */
    MIN("MIN",                      ChartAggregationPeriod.MIN1),
    TWO_MIN("TWO_MIN",              ChartAggregationPeriod.MIN2),
    THREE_MIN("THREE_MIN",          ChartAggregationPeriod.MIN3),
    FOUR_MIN("FOUR_MIN",            ChartAggregationPeriod.MIN4),
    FIVE_MIN("FIVE_MIN",            ChartAggregationPeriod.MIN5),
    TEN_MIN("TEN_MIN",              ChartAggregationPeriod.MIN10),
    FIFTEEN_MIN("FIFTEEN_MIN",      ChartAggregationPeriod.MIN15),
    TWENTY_MIN("TWENTY_MIN",        ChartAggregationPeriod.MIN20),
    THIRTY_MIN("THIRTY_MIN",        ChartAggregationPeriod.MIN30),

    HOUR("HOUR",                    ChartAggregationPeriod.HOUR1),
    TWO_HOURS("TWO_HOURS",          ChartAggregationPeriod.HOUR2),
    FOUR_HOURS("FOUR_HOURS",        ChartAggregationPeriod.HOUR4),

    DAY("DAY",                      ChartAggregationPeriod.DAY),
    TWO_DAYS("TWO_DAYS",            ChartAggregationPeriod.DAY2),
    THREE_DAYS("THREE_DAYS",        ChartAggregationPeriod.DAY3),
    FOUR_DAYS("FOUR_DAYS",          ChartAggregationPeriod.DAY4),

    WEEK("WEEK",                    ChartAggregationPeriod.WEEK),
    MONTH("MONTH",                  ChartAggregationPeriod.MONTH),
    OPT_EXP("OPT_EXP",              ChartAggregationPeriod.OPT_EXP),
    QUARTER("QUARTER",              ChartAggregationPeriod.QUARTER),
    YEAR("YEAR",                    ChartAggregationPeriod.YEAR),
    ;

    @NonNls
    public static final String TS_CONSTANT_FAMILY = "AggregationPeriod";

    @NonNls
    public static final String TS_PREFIX = TS_CONSTANT_FAMILY + '.';

    /**
     * Stored separately from name(), so the script name is whatever the constructor received, not
     * the Java identifier.
     */
    private final String constantName;
    private final ChartAggregationPeriod period;

    ThinkscriptAggregationPeriod(String constantName, ChartAggregationPeriod period) {
        this.constantName = constantName;
        this.period = period;
    }

    @Override
    public Long getId() {
        // The id is taken from the linked ChartAggregationPeriod on each call rather than stored
        // here.
        return period.getValue();
    }

    public ChartAggregationPeriod getPeriod() {
        return period;
    }

    @Override
    public String getConstantName() {
        // TS_PREFIX already ends with the dot, so this is plain concatenation; HOUR gives
        // "AggregationPeriod.HOUR".
        return TS_PREFIX + constantName;
    }

    @NotNull
    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }

    /**
     * This builds a new list on each call, holding one chart period for each constant in values()
     * order, from MIN1 through YEAR.
     */
    public static List<ChartAggregationPeriod> getAllPeriods(){
        return Arrays.stream(ThinkscriptAggregationPeriod.values())
                .map(ThinkscriptAggregationPeriod::getPeriod)
                .collect(Collectors.toList());
    }
}
