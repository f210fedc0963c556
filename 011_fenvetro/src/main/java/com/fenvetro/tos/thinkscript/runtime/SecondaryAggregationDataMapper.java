/*
 * Builds a two-way index mapping between the bars of a primary series and a secondary series. The
 * secondary is either another symbol at the same period or a series with a different period. Both
 * public entry points do nothing when either series is empty. Otherwise doMapping walks the two
 * index ranges in step, classifies each pair of bars by time as SAME, PREVIOUS or NEXT, records
 * the links in the TwoWayIndexMapper, and resumes from the mapper's last mapped indices. A
 * per-thread calendar in the chart-data time zone checks that daily-or-wider bars start at
 * midnight and formats times for error text.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeInterval;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeIntervalFactory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.market.MarketEventSymbols;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class encapsulates everything that is related to mapping between primary and secondary aggregation data.
 */
public class SecondaryAggregationDataMapper {

    private static final String WRONG_TIMESTAMP = LocalizerHook.getString_u("toschart.thinkscript.runtime.SecondaryAggregationDataMapper.WrongTimestamp",
            "Wrong timestamp for %1$s on %2$s");

    /**
     * Calendar is mutable, so each thread gets its own instance, already set to the chart-data
     * time zone.
     */
    private static final ThreadLocal<Calendar> SERVER_CALENDAR = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeDef.CHART_DATA.getTimeZone());
            return c;
        }
    };

    private static final Logging log = Logging.getLogging(SecondaryAggregationDataMapper.class);
    private static final SimpleDateFormat MONTH_NAME_DD_YYYY = new SimpleDateFormat("MMM-dd-yyyy");

    private SecondaryAggregationDataMapper() {
    }

    public static void doDifferentSymbolsMapping(ITimeMachine primaryMiData, ITimeMachine secondaryMiData,
                                          ScriptCoreConfigurationApi coreApi, TwoWayIndexMapper mapper, int lastBar) {

        ChartAggregationPeriod primaryPeriod = primaryMiData.getAggregationPeriod();
        ChartAggregationPeriod secondaryPeriod = secondaryMiData.getAggregationPeriod();

        // Checks identity first and then equals; periods that differ by both tests are rejected
        // before any mapping work.
        if (primaryPeriod != secondaryPeriod && !primaryPeriod.equals(secondaryPeriod)) {
            throw new IllegalArgumentException("Primary data aggregation period != secondary aggregation period.");
        }

        if (secondaryMiData.getSize() > 0 && primaryMiData.getSize() > 0) {
            doMapping(primaryMiData, secondaryMiData, coreApi, mapper, lastBar);
        }
    }

    public static void doDifferentPeriodsMapping(ITimeMachine primaryMiData, ITimeMachine secondaryMiData,
                                          ScriptCoreConfigurationApi coreApi, TwoWayIndexMapper mapper, int lastBar) {
        if (secondaryMiData.getData().getSize() > 0 && primaryMiData.getData().getSize() > 0) {
            doMapping(primaryMiData, secondaryMiData, coreApi, mapper, lastBar);
        }
    }

    private static boolean doMapping(ITimeMachine primaryMiData, ITimeMachine secondaryMiData,
                                     ScriptCoreConfigurationApi coreApi, TwoWayIndexMapper mapper,
                                     int untilPrimaryIndex) {
        // Returns false and leaves the mapper untouched when the requested bar is already mapped.
        if (mapper.lastMappedPrimaryIndex() >= untilPrimaryIndex) {
            return false; // if this bar is mapped - we do not have to do something
        }

        //  When the last primary bar is already mapped, there is nothing left to map.
        if (mapper.lastMappedPrimaryIndex() >= primaryMiData.getSize() - 1 && untilPrimaryIndex > mapper.lastMappedPrimaryIndex()) {
            return false;
        }

        CompositeSymbol compositeSymbol = coreApi.getCompositeSymbol();

        // Negative sizes are clamped to 0, so the loop then runs no iterations.
        int secondaryTo = secondaryMiData.getSize();
        secondaryTo = secondaryTo >= 0 ? secondaryTo : 0;
        // primaryTo is an exclusive bound. With 100 primary bars and untilPrimaryIndex 40 it is
        // 41, so indices up to 40 are mapped.
        int primaryTo = Math.min(primaryMiData.getSize(), untilPrimaryIndex + 1);
        primaryTo = primaryTo >= 0 ? primaryTo : 0;

        // Index space starts at minus the historical bar count; with 5 historical bars, scanning
        // starts at -5.
        int primaryIndex = -primaryMiData.getHistoricalBarsCount();
        int secondaryIndex = -secondaryMiData.getHistoricalBarsCount();

        // The resume points below are read after this call, so they reflect whatever it removes.
        mapper.clearPrimaryMapping(untilPrimaryIndex);

        // Resumes at the last mapped index itself rather than the one after it, so the last mapped
        // bar is visited again.
        primaryIndex = Math.max(primaryIndex, mapper.lastMappedPrimaryIndex());
        secondaryIndex = Math.max(secondaryIndex, mapper.lastMappedSecondaryIndex());

        ChartAggregationPeriod secondaryAggregationPeriod = secondaryMiData.getAggregationPeriod();
        TimeInterval secondaryTimeInterval = getSecondaryTimeInterval(secondaryMiData.getSymbolName(), secondaryAggregationPeriod);

        // Each iteration advances exactly one of the two indices, so the loop ends once either
        // side reaches its bound.
        while (primaryIndex < primaryTo && secondaryIndex < secondaryTo) {
            BarRelationShip type = getBarsRelationShip(primaryIndex, secondaryIndex, primaryMiData, secondaryMiData,
                    compositeSymbol, secondaryTimeInterval);
            switch (type) {
                // The primary bar lies inside the secondary bar. Only the primary index advances,
                // so several narrower primary bars can map to one secondary bar.
                case SAME:
                    mapper.addPrimaryMapping(primaryIndex, secondaryIndex);
                    if (!mapper.hasPrimaryMapping(secondaryIndex)) {
                        mapper.addSecondaryMapping(secondaryIndex, primaryIndex);
                    }

                    primaryIndex++;
                    break;
                // The primary time is past the secondary bar. The secondary bar is marked with
                // Integer.MIN_VALUE when not yet mapped, and the secondary index advances.
                case NEXT:
                    if (!mapper.hasPrimaryMapping(secondaryIndex)) {
                        mapper.addSecondaryMapping(secondaryIndex, Integer.MIN_VALUE);
                    }

                    secondaryIndex++;
                    break;
                // The primary time is before the secondary bar starts. The primary bar gets the
                // Integer.MIN_VALUE marker when it has no link yet, and only the primary index
                // advances.
                case PREVIOUS:
                    if (!mapper.hasSecondaryMapping(primaryIndex)) {
                        mapper.addPrimaryMapping(primaryIndex, Integer.MIN_VALUE);
                    }

                    primaryIndex++;
                    break;
                default:
                    throw new IllegalStateException("Can't process " + type);
            }
        }

        return true;
    }

    /**
     * For session-aligned symbols with an intraday period, the interval is built from the period
     * length and shifted by the symbol's regular-trading-hours start. In every other case the
     * period's own interval is used.
     */
    private static TimeInterval getSecondaryTimeInterval(String symbol, ChartAggregationPeriod period) {
        CandleAlignment sessionAlignment = CandleAlignment.getAttributeForSymbol(symbol);

        if (sessionAlignment == CandleAlignment.SESSION && period.isIntraday()) {
            long tradeDayOffset = SymbolTimes.getStartOfRth(MarketEventSymbols.getBaseSymbol(symbol));

            return TimeIntervalFactory.createFromTimePeriod(period.getPeriod(), (int)tradeDayOffset);
        }

        return period.getTimeInterval();
    }

    /**
     * Returns day_end minus the composite rollover for the chart-data day containing millis. A
     * rollover 6 hours before day end gives +6 hours.
     */
    public static long getTradeDayOffset(long millis, CompositeSymbol symbol) {
        Timing.Day day = TimeDef.CHART_DATA.getByTime(millis);

        long rollover = SymbolTimes.getCompositeRollover(day.day_id, symbol);

        return -(rollover - day.day_end);
    }

    public static long getRolloverTime(long millis, CompositeSymbol symbol) {
        Timing.Day day = TimeDef.CHART_DATA.getByTime(millis);
        return SymbolTimes.getCompositeRollover(day.day_id, symbol);
    }

    private static BarRelationShip getBarsRelationShip(int primary, int secondary, AbstractData primaryData, AbstractData secondaryData,
                                                       CompositeSymbol symbol, TimeInterval secondaryTimeInterval) {
        ChartAggregationPeriod secondaryAggregationPeriod = secondaryData.getAggregationPeriod();

        TimeInterval primaryTimeInterval = primaryData.getAggregationPeriod().getTimeInterval();

        // A primary period wider than the secondary one cannot be mapped into it and is rejected
        // on every comparison.
        if (primaryTimeInterval.getDurationMillis() > secondaryTimeInterval.getDurationMillis()) {
            throw new IllegalArgumentException("Can't aggregate if primary aggregation is wider than secondary.");
        }

        long primaryTime = primaryData.getTime(primary);
        long secondaryTime = secondaryData.getTime(secondary);

        // An intraday primary compared with a non-intraday secondary is shifted by the trade-day
        // offset. This compares intraday times on the trading-day scale of the daily bars.
        if (primaryData.getAggregationPeriod().isIntraday() && !secondaryAggregationPeriod.isIntraday()) {
            primaryTime += getTradeDayOffset(primaryTime, symbol);
        }

        // Both bar times must pass the midnight check for non-intraday periods; the primary is
        // checked after its shift. Test mode skips both checks.
        if (!isMidnightForNotIntradayBars(secondaryAggregationPeriod, secondaryTime) && !UnitTestState.testMode) {
            throw new ThinkScriptArgumentException(String.format(WRONG_TIMESTAMP, secondaryData.getSymbolName(), preciseTime(secondaryTime)));
        }
        if (!isMidnightForNotIntradayBars(primaryData.getAggregationPeriod(), primaryTime) && !UnitTestState.testMode) {
            throw new ThinkScriptArgumentException(String.format(WRONG_TIMESTAMP, primaryData.getSymbolName(), preciseTime(primaryTime)));
        }

        long secondaryLeftBorder = secondaryTime;

        // Containment is half-open, [left, rightEdge). With a secondary bar from 1000 to a right
        // edge of 2000, a primary at 1500 is SAME, 2000 is NEXT and 900 is PREVIOUS.
        if (secondaryTimeInterval.getDurationMillis() != 0) {
            long secondaryRightBorder = secondaryTimeInterval.rightEdge(secondaryTime);

            if (primaryTime >= secondaryLeftBorder && primaryTime < secondaryRightBorder) {
                return BarRelationShip.SAME;
            } else {
                if (primaryTime < secondaryLeftBorder) {
                    return BarRelationShip.PREVIOUS;
                } else {
                    return BarRelationShip.NEXT;
                }
            }
        } else {
            // Zero-length interval: map by exact time
            if (primaryTime == secondaryLeftBorder) {
                return BarRelationShip.SAME;
            } else {
                if (primaryTime < secondaryLeftBorder) {
                    return BarRelationShip.PREVIOUS;
                } else {
                    return BarRelationShip.NEXT;
                }
            }
        }
    }

    // Non-intraday bars are expected to start at midnight in the chart data time zone
    public static boolean isMidnightForNotIntradayBars(ChartAggregationPeriod period, long time) {
        // Only hour, minute and second are checked, not milliseconds. A failure is logged and
        // returned as false; intraday periods always pass.
        if (!period.isIntraday()) {

            Calendar c = SERVER_CALENDAR.get();
            c.setTimeInMillis(time);
            final boolean isMidNight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
            if (!isMidNight) {
                log.warn("period " + period.getName() + " time " + preciseTime(time) + " is not midnight!");
            }
            return isMidNight;
        }
        return true;
    }

    /**
     * The date part comes from the shared formatter, and hour:minute is read from the chart-data
     * calendar.
     */
    private static String preciseTime(long time) {
        Calendar c = SERVER_CALENDAR.get();
        c.setTimeInMillis(time);
        return MONTH_NAME_DD_YYYY.format(c.getTime()) + String.format(": %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

    }

    /**
     * Where a primary bar's time falls relative to the secondary bar's span: inside it, before it,
     * or after it.
     */
    private static enum BarRelationShip {
        SAME, PREVIOUS, NEXT
    }
}
