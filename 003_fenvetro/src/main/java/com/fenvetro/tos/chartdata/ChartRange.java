package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * How far back a chart reaches from its last bar: a number of trading days, of months or of years, all the
 * history ({@link #MAX}), or no limit set ({@link #NULL}). Days are counted in the server's
 * calendar ({@link TimeDef#SERVER}), Monday to Friday, the day of the given time included.
 * The short name is the count and unit, such as "5 D" or "1 Y"; it is stored without the space.
 */
public class ChartRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private enum Unit {
        DAYS("D"), MONTHS("M"), YEARS("Y"), MAX("MAX"), NULL("NULL"), TODAY("TODAY"), WTD("WTD"), YTD("YTD");

        final String code;

        Unit(String code) {
            this.code = code;
        }
    }

    /**
     * No range set: begins at the start of time, like {@link #MAX}.
     */
    public static final ChartRange NULL = new ChartRange(0, Unit.NULL);
    public static final ChartRange DAY1 = new ChartRange(1, Unit.DAYS);
    public static final ChartRange DAY2 = new ChartRange(2, Unit.DAYS);
    public static final ChartRange DAY3 = new ChartRange(3, Unit.DAYS);
    public static final ChartRange DAY4 = new ChartRange(4, Unit.DAYS);
    public static final ChartRange DAY5 = new ChartRange(5, Unit.DAYS);
    public static final ChartRange DAY10 = new ChartRange(10, Unit.DAYS);
    public static final ChartRange DAY20 = new ChartRange(20, Unit.DAYS);
    public static final ChartRange DAY90 = new ChartRange(90, Unit.DAYS);
    public static final ChartRange DAY180 = new ChartRange(180, Unit.DAYS);
    public static final ChartRange MONTH3 = new ChartRange(3, Unit.MONTHS);
    public static final ChartRange MONTH6 = new ChartRange(6, Unit.MONTHS);
    public static final ChartRange YEAR1 = new ChartRange(1, Unit.YEARS);
    public static final ChartRange YEAR2 = new ChartRange(2, Unit.YEARS);
    public static final ChartRange YEAR3 = new ChartRange(3, Unit.YEARS);
    public static final ChartRange YEAR5 = new ChartRange(5, Unit.YEARS);
    public static final ChartRange YEAR10 = new ChartRange(10, Unit.YEARS);
    public static final ChartRange YEAR20 = new ChartRange(20, Unit.YEARS);
    public static final ChartRange MAX = new ChartRange(0, Unit.MAX);
    /**
     * The trading day of the chart's last bar.
     */
    public static final ChartRange TODAY = new ChartRange(1, Unit.TODAY);
    /**
     * Week to date: from the Monday of the week of the chart's last bar.
     */
    public static final ChartRange WTD = new ChartRange(1, Unit.WTD);
    /**
     * Year to date: from the first of January of the year of the chart's last bar.
     */
    public static final ChartRange YTD = new ChartRange(1, Unit.YTD);

    private static final List<ChartRange> PREDEFINED = Arrays.asList(NULL, DAY1, DAY2, DAY3, DAY4, DAY5, DAY10,
        DAY20, DAY90, DAY180, MONTH3, MONTH6, YEAR1, YEAR2, YEAR3, YEAR5, YEAR10, YEAR20, MAX, TODAY, WTD, YTD);

    private final int count;
    private final Unit unit;
    /**
     * Latest time the range reaches to: Long.MAX_VALUE, an open end, except for a custom range.
     */
    private long end = Long.MAX_VALUE;

    private ChartRange(int count, Unit unit) {
        this.count = count;
        this.unit = unit;
    }

    /**
     * The trading day of the chart's last bar: one day, equal to {@link #DAY1}.
     */
    public static class ChartRangeToday extends ChartRange {
        private static final long serialVersionUID = 1L;

        public ChartRangeToday() {
            super(1, Unit.DAYS);
        }
    }

    /**
     * Returns a range of the given number of trading days that ends at the given time; with
     * Long.MAX_VALUE the end is open and the days reach back from the chart's last bar.
     */
    public static ChartRange buildCustom(long end, int days) {
        ChartRange range = new ChartRange(days, Unit.DAYS);
        range.end = end;
        return range;
    }

    /**
     * Returns the range of the short name, with or without the space and in any case, or null when
     * there is none.
     */
    @Nullable
    public static ChartRange getChartRangeByShortName(String shortName) {
        if (shortName == null)
            return null;
        String name = shortName.replace(" ", "");
        for (ChartRange range : PREDEFINED) {
            if (range.getShortNameWithoutSpace().equalsIgnoreCase(name))
                return range;
        }
        return null;
    }

    public String getShortName() {
        return unit == Unit.DAYS || unit == Unit.MONTHS || unit == Unit.YEARS ? count + " " + unit.code : unit.code;
    }

    public String getShortNameWithoutSpace() {
        return getShortName().replace(" ", "");
    }

    /**
     * Returns when a chart whose last bar is at the given time begins.
     */
    public long getBeginDate(long time) {
        switch (unit) {
            case DAYS: {
                Timing.Day day = TimeDef.SERVER.getByTime(Math.min(time, end));
                while (!day.isTrading())
                    day = TimeDef.SERVER.getByTime(day.day_start - 1);
                for (int i = 1; i < count; i++) {
                    do {
                        day = TimeDef.SERVER.getByTime(day.day_start - 1);
                    } while (!day.isTrading());
                }
                return day.day_start;
            }
            case MONTHS: {
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time),
                    TimeDef.SERVER.getTimeZone().toZoneId());
                return TimeDef.SERVER.getByTime(dateTime.minusMonths(count).toInstant().toEpochMilli()).day_start;
            }
            case YEARS: {
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time),
                    TimeDef.SERVER.getTimeZone().toZoneId());
                return TimeDef.SERVER.getByTime(dateTime.minusYears(count).toInstant().toEpochMilli()).day_start;
            }
            case TODAY:
                return DAY1.getBeginDate(time);
            case WTD: {
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time),
                    TimeDef.SERVER.getTimeZone().toZoneId());
                return TimeDef.SERVER.getByTime(dateTime.with(DayOfWeek.MONDAY).toInstant().toEpochMilli()).day_start;
            }
            case YTD: {
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time),
                    TimeDef.SERVER.getTimeZone().toZoneId());
                return TimeDef.SERVER.getByTime(dateTime.withDayOfYear(1).toInstant().toEpochMilli()).day_start;
            }
            default:
                return 0;
        }
    }

    /**
     * Returns when a chart of the symbol whose last bar is at the given time begins; days are
     * counted in the server's calendar for every symbol.
     */
    public long getBeginDate(long time, CompositeCandleSymbol symbol) {
        return getBeginDate(time);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChartRange && ((ChartRange) o).count == count && ((ChartRange) o).unit == unit
            && ((ChartRange) o).end == end;
    }

    @Override
    public int hashCode() {
        return unit.hashCode() * 31 + count;
    }

    @Override
    public String toString() {
        return getShortName();
    }
}
