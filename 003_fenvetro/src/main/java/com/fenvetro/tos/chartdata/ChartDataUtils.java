package com.fenvetro.tos.chartdata;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.tos.qdext.ThinkorswimCodecHolder;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Time arithmetic of chart bars, date formats of chart texts, and subscriptions that charts make.
 * Bars are laid out in the server's calendar ({@link TimeDef#CHART_DATA}).
 */
public class ChartDataUtils {
    /**
     * The time zone of the server, which chart days are counted in.
     */
    public static final TimeZone SERVER_TIMEZONE = TimeDef.CHART_DATA.getTimeZone();

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private ChartDataUtils() {
    }

    /**
     * Returns the part of the list from one element to another, both included; the whole list
     * from or to an element that it does not hold.
     */
    public static <T> List<T> subList(T from, T to, List<T> list) {
        int fromIndex = Math.max(list.indexOf(from), 0);
        int toIndex = list.indexOf(to);
        return list.subList(fromIndex, toIndex < 0 ? list.size() : toIndex + 1);
    }

    /**
     * Returns the start of the bar after the one that holds the time. Bars of a day and longer
     * skip weekends when nonTradingDaysSkipped; intraday bars of trading hours only start within
     * the regular session of the symbol's first component, and skip weekends.
     */
    public static long getNextTime(ChartAggregationPeriod period, CompositeSymbol symbol, long time,
                                   boolean tradingHoursOnly, boolean nonTradingDaysSkipped)
    {
        if (!period.isTime())
            return time;
        long next = period.getTimeInterval().rightEdge(time);
        if (!period.isIntraday()) {
            if (nonTradingDaysSkipped) {
                while (!TimeDef.CHART_DATA.getByTime(next).isTrading())
                    next = period.getTimeInterval().rightEdge(next);
            }
            return next;
        }
        if (tradingHoursOnly && symbol != null && symbol.getComponentCount() > 0) {
            String first = symbol.getSymbol(0);
            Timing.Day day = TimeDef.CHART_DATA.getByTime(next);
            if (next >= SymbolTimes.getRTHEndTime(day.day_id, first))
                day = TimeDef.CHART_DATA.getByTime(day.day_end);
            while (!day.isTrading())
                day = TimeDef.CHART_DATA.getByTime(day.day_end);
            long sessionStart = SymbolTimes.getRTHStartTime(day.day_id, first);
            if (next < sessionStart)
                next = sessionStart;
        }
        return next;
    }

    /**
     * Returns the time of the bar after the one at the given time, for bars drawn to the right of
     * the last bar: trading days only.
     */
    public static long getNextTimeForRightExpansion(ChartAggregationPeriod period, CompositeSymbol symbol,
                                                    long time, boolean tradingHoursOnly)
    {
        return getNextTime(period, symbol, time, tradingHoursOnly, true);
    }

    /**
     * Adds to the subscription the corporate actions (dividends, splits, earnings, conference
     * calls) of the symbol from the time, given as a QD time sequence.
     */
    public static void subscribeCorporateActions(RecordBuffer sb, String symbol, long qdTime) {
        int cipher = ThinkorswimCodecHolder.CODEC.encode(symbol);
        sb.add(DividendHistoryRecord.getInstance(), cipher, symbol).setTime(qdTime);
        sb.add(SplitHistoryRecord.getInstance(), cipher, symbol).setTime(qdTime);
        sb.add(EarningsHistoryRecord.getInstance(), cipher, symbol).setTime(qdTime);
        sb.add(ConferenceCallHistoryRecord.getInstance(), cipher, symbol).setTime(qdTime);
    }

    /**
     * Formats the time as date and time of day in the server's time zone.
     */
    public static String formatSimpleDateTime(long time) {
        return getDateTimeFormatter(SERVER_TIMEZONE).format(new Date(time));
    }

    /**
     * Returns a new format of date and time of day in the zone.
     */
    public static DateFormat getDateTimeFormatter(TimeZone timeZone) {
        return createFormat(DATE_TIME_PATTERN, timeZone);
    }

    /**
     * Returns a new format of the date in the zone.
     */
    public static DateFormat getDateFormatter(TimeZone timeZone) {
        return createFormat(DATE_PATTERN, timeZone);
    }

    private static DateFormat createFormat(String pattern, TimeZone timeZone) {
        DateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(timeZone);
        return format;
    }
}
