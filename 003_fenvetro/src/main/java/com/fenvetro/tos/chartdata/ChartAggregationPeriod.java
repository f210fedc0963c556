package com.fenvetro.tos.chartdata;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeInterval;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeIntervalFactory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.CandlePeriodUtil;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The period of the bars of a chart: a candle period with the names it is shown and stored under.
 * The name is the one scripts use, such as "DAY" or "2 DAYS"; the short name is the candle period's
 * text form, such as "d" or "2d", which {@link #getPeriodByShortName} reads back. The predefined
 * periods are single instances, and {@link #create} and {@link #getPeriodByShortName} return them
 * for their candle periods, so they may be compared by identity.
 */
public final class ChartAggregationPeriod implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final List<ChartAggregationPeriod> PREDEFINED = new ArrayList<>();

    public static final ChartAggregationPeriod TICK = predefined(1, CandleType.TICK, "TICK");
    public static final ChartAggregationPeriod TICK_133 = predefined(133, CandleType.TICK, "133 TICKS");
    public static final ChartAggregationPeriod TICK_144 = predefined(144, CandleType.TICK, "144 TICKS");
    public static final ChartAggregationPeriod TICK_233 = predefined(233, CandleType.TICK, "233 TICKS");
    public static final ChartAggregationPeriod TICK_333 = predefined(333, CandleType.TICK, "333 TICKS");
    public static final ChartAggregationPeriod TICK_400 = predefined(400, CandleType.TICK, "400 TICKS");
    public static final ChartAggregationPeriod TICK_512 = predefined(512, CandleType.TICK, "512 TICKS");
    public static final ChartAggregationPeriod TICK_1600 = predefined(1600, CandleType.TICK, "1600 TICKS");
    public static final ChartAggregationPeriod TICK_3200 = predefined(3200, CandleType.TICK, "3200 TICKS");
    public static final ChartAggregationPeriod MIN1 = predefined(1, CandleType.MINUTE, "MIN");
    public static final ChartAggregationPeriod MIN2 = predefined(2, CandleType.MINUTE, "2 MIN");
    public static final ChartAggregationPeriod MIN3 = predefined(3, CandleType.MINUTE, "3 MIN");
    public static final ChartAggregationPeriod MIN4 = predefined(4, CandleType.MINUTE, "4 MIN");
    public static final ChartAggregationPeriod MIN5 = predefined(5, CandleType.MINUTE, "5 MIN");
    public static final ChartAggregationPeriod MIN10 = predefined(10, CandleType.MINUTE, "10 MIN");
    public static final ChartAggregationPeriod MIN15 = predefined(15, CandleType.MINUTE, "15 MIN");
    public static final ChartAggregationPeriod MIN20 = predefined(20, CandleType.MINUTE, "20 MIN");
    public static final ChartAggregationPeriod MIN30 = predefined(30, CandleType.MINUTE, "30 MIN");
    public static final ChartAggregationPeriod HOUR1 = predefined(1, CandleType.HOUR, "HOUR");
    public static final ChartAggregationPeriod HOUR2 = predefined(2, CandleType.HOUR, "2 HOURS");
    public static final ChartAggregationPeriod HOUR4 = predefined(4, CandleType.HOUR, "4 HOURS");
    public static final ChartAggregationPeriod HOUR6 = predefined(6, CandleType.HOUR, "6 HOURS");
    public static final ChartAggregationPeriod HOUR12 = predefined(12, CandleType.HOUR, "12 HOURS");
    public static final ChartAggregationPeriod HOUR24 = predefined(24, CandleType.HOUR, "24 HOURS");
    public static final ChartAggregationPeriod DAY = predefined(1, CandleType.DAY, "DAY");
    public static final ChartAggregationPeriod DAY2 = predefined(2, CandleType.DAY, "2 DAYS");
    public static final ChartAggregationPeriod DAY3 = predefined(3, CandleType.DAY, "3 DAYS");
    public static final ChartAggregationPeriod DAY4 = predefined(4, CandleType.DAY, "4 DAYS");
    public static final ChartAggregationPeriod WEEK = predefined(1, CandleType.WEEK, "WEEK");
    public static final ChartAggregationPeriod MONTH = predefined(1, CandleType.MONTH, "MONTH");
    public static final ChartAggregationPeriod OPT_EXP = predefined(1, CandleType.OPTEXP, "OPT EXP");
    public static final ChartAggregationPeriod QUARTER = predefined(3, CandleType.MONTH, "QUARTER");
    public static final ChartAggregationPeriod YEAR = predefined(1, CandleType.YEAR, "YEAR");

    /**
     * Not serialized (candle periods are not); a read period is resolved by its short name.
     */
    private final transient CandlePeriod period;
    private final String name;
    private final String shortName;
    private final long value;

    private ChartAggregationPeriod(CandlePeriod period, String name) {
        this.period = period;
        this.name = name;
        this.shortName = period.toString();
        // Option expiration bars last as long as month bars; one millisecond more keeps the values,
        // which scripts pass periods as, apart.
        this.value = period.getPeriodIntervalMillis() + (period.getType() == CandleType.OPTEXP ? 1 : 0);
    }

    private static ChartAggregationPeriod predefined(double value, CandleType type, String name) {
        ChartAggregationPeriod result = new ChartAggregationPeriod(CandlePeriod.valueOf(value, type), name);
        PREDEFINED.add(result);
        return result;
    }

    /**
     * Returns the predefined period of the candle period, or a new one named after it.
     */
    public static ChartAggregationPeriod create(CandlePeriod period) {
        for (ChartAggregationPeriod predefined : PREDEFINED) {
            if (predefined.period.equals(period))
                return predefined;
        }
        return new ChartAggregationPeriod(period, period.toString());
    }

    /**
     * Returns the period of the short name, or null when the text is not a candle period.
     */
    @Nullable
    public static ChartAggregationPeriod getPeriodByShortName(@Nullable String shortName) {
        if (shortName == null)
            return null;
        try {
            return create(CandlePeriod.parse(shortName.trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the short name of the predefined period with the name, in any case, or null when
     * there is none.
     */
    @Nullable
    public static String makeShortName(String name) {
        for (ChartAggregationPeriod predefined : PREDEFINED) {
            if (predefined.name.equalsIgnoreCase(name))
                return predefined.shortName;
        }
        return null;
    }

    /**
     * The predefined periods from the shortest to the longest, ticks first.
     */
    public static List<ChartAggregationPeriod> getPredefinedPeriods() {
        return Collections.unmodifiableList(PREDEFINED);
    }

    public CandlePeriod getPeriod() {
        return period;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * The short name in the client's language; the short name itself where no translation is held.
     */
    public String getLocalizedShortName() {
        return LocalizerHook.getString_u("toscommon.chartdata.ChartAggregationPeriod." + shortName, shortName);
    }

    /**
     * The length of a bar in milliseconds, 0 for the periods not measured in time.
     */
    public long getValue() {
        return value;
    }

    /**
     * The number of ticks a bar of a tick period takes.
     */
    public int getTicks() {
        return (int) period.getValue();
    }

    public boolean isTick() {
        return period.getType() == CandleType.TICK;
    }

    /**
     * Whether bars of this period are measured in time, as opposed to ticks, volume or price range.
     */
    public boolean isTime() {
        return CandlePeriodUtil.isTimeBased(period);
    }

    /**
     * Whether bars of this period are shorter than a day.
     */
    public boolean isIntraday() {
        return CandlePeriodUtil.isIntraday(period);
    }

    /**
     * The time a bar of this period covers, bars counted from midnight.
     */
    public TimeInterval getTimeInterval() {
        return TimeIntervalFactory.createFromTimePeriod(period, 0);
    }

    private Object readResolve() throws ObjectStreamException {
        ChartAggregationPeriod result = getPeriodByShortName(shortName);
        if (result == null)
            throw new InvalidObjectException("Not a period: " + shortName);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChartAggregationPeriod && ((ChartAggregationPeriod) o).period.equals(period);
    }

    @Override
    public int hashCode() {
        return period.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
