/*
 * Static helpers that turn numbers, prices, times and dates into display strings, and parse
 * quantities and prices back. Number methods delegate to DoubleFormat presets, to a per-instrument
 * DoubleFormat chosen by Instrument.getFormat, or to InstrumentFormatters. Date and time methods
 * use the formatters and the zonedDateTime helper from CommonDateFormatters. Most of them print a
 * zero time, a zero duration, or a null date or TemporalAccessor as "N/A". The deprecated
 * overloads without a TimeZone use the JVM default zone.
 */
package com.fenvetro.tos.util;

import com.fenvetro.margining.OrderProfile;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.pnr.PnrResult;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;

import java.time.Duration;
import java.time.LocalTime;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.TimeZone;

public class CommonFormatters extends CommonDateFormatters {

    private CommonFormatters() {
    }

    public static String formatDouble(double v) {
        return DoubleFormat.SIZE_FRACTIONAL.format(v);
    }

    public static String formatFourDigitsDouble(double v) {
        return DoubleFormat.DOUBLE4.format(v);
    }

    public static String formatVolatility(double volatility) {
        return DoubleFormat.VOLATILITY.format(volatility);
    }

    /**
     * Shows the volatility followed by the move in parentheses. When the volatility is NaN, only
     * the volatility text is returned and the move is dropped, even if the move is a number.
     */
    public static String formatVolatilityExt(double volatility, double move) {
        String volatilityText = DoubleFormat.VOLATILITY.format(volatility);
        String moveText = DoubleFormat.ABSOLUTE_QUANTITY.format(move);
        return Double.isNaN(volatility) ? volatilityText : String.format("%s (%s)", volatilityText, moveText);
    }

    public static String formatPercent(double percentChange) {
        return DoubleFormat.PERCENT.format(percentChange);
    }

    public static String formatPercentChange(double percentChange) {
        return PnrResult.formatPercentChange(percentChange);
    }

    /**
     * The long overload formats with the separator preset directly, and it shares no code with the
     * double overload below, which goes through InstrumentFormatters.
     */
    public static String formatQuantity(long quantity) {
        return DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP.format(quantity);
    }

    public static String formatQuantity(double quantity) {
        return InstrumentFormatters.formatQuantity(quantity);
    }

    public static String formatVolume(double quantity) {
        return InstrumentFormatters.formatVolume(quantity);
    }

    /**
     * Parses with the same preset that formatQuantity(long) formats with.
     */
    public static double parseQuantity(String s) {
        return DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP.parse(s);
    }

    public static double parsePrice(String price) {
        return DoubleFormat.PRICE.parse(price);
    }

    public static String formatPrice(double price, Instrument instr) {
        return InstrumentFormatters.formatPrice(price, instr);
    }

    public static String formatPriceAdjustment(double priceAdjustment) {
        return DoubleFormat.PRICE_ADJUSTMENT.format(priceAdjustment);
    }

    public static String formatPriceAdjustment(double priceAdjustment, Instrument instr) {
        return Instrument.getFormat(DoubleFormatGroup.PRICE_ADJUSTMENT, instr).format(priceAdjustment);
    }

    /**
     * Passes a null instrument, leaving the choice of format to Instrument.getFormat.
     */
    public static String formatQuote(double quote) {
        return formatQuote(quote, null);
    }

    public static String formatQuote(double quote, Instrument instr) {
        return Instrument.getFormat(DoubleFormatGroup.QUOTE, instr).format(quote);
    }

    public static String formatNetChange(double netChange) {
        return DoubleFormat.NET_CHANGE.format(netChange);
    }

    public static String formatNetChange(double netChange, Instrument instr) {
        return Instrument.getFormat(DoubleFormatGroup.NET_CHANGE, instr).format(netChange);
    }

    public static String formatSPC(double spcValue) {
        return InstrumentFormatters.formatSPC(spcValue);
    }

    public static String formatDV(double dvValue) {
        return InstrumentFormatters.formatDV(dvValue);
    }

    public static String formatGreeks(double value) {
        return DoubleFormat.GREEKS.format(value);
    }

    public static String formatGreeks(double value, int precision) {
        return DoubleFormat.getGreeksFormat(precision).format(value);
    }

    /**
     * @deprecated use {@link #formatDateTimeMsecs(long, TimeZone)}
     */
    @Deprecated
    public static String formatDateTimeMsecs(long time) {
        // Uses the JVM default zone, so the same instant can print differently on machines set to
        // different zones.
        return formatDateTimeMsecs(time, TimeZone.getDefault());
    }

    public static String formatDateTimeMsecs(long time, TimeZone tz) {
        // Zero is treated as an unset time and prints as N/A, not as the epoch.
        return time == 0 ? "N/A" : EXTENDED_DATE_TIME_FORMATTER.format(zonedDateTime(time, tz));
    }

    public static String formatDateTimeMsecs(TemporalAccessor time) {
        return time == null ? "N/A" : EXTENDED_DATE_TIME_FORMATTER.format(time);
    }

    /**
     * @deprecated use {@link #formatDate(long, TimeZone)}
     */
    @Deprecated public static String formatDate(long time) {
        return time == 0 ? "N/A" : formatDate(time, TimeZone.getDefault());
    }

    /**
     * @deprecated use {@link #formatDate(long, TimeZone)}
     */
    @Deprecated
    public static String formatDate(Date date) {
        // A null date prints N/A, and so does a date exactly at the epoch, because its time is 0.
        return date == null ? "N/A" : formatDate(date.getTime());
    }

    public static String formatDate(long time, TimeZone tz) {
        return time == 0 ? "N/A" : DATE_FORMATTER.format(zonedDateTime(time, tz));
    }

    public static String formatDate(TemporalAccessor time) {
        return time == null ? "N/A" : DATE_FORMATTER.format(time);
    }

    /**
     * @deprecated use {@link #formatTime(long, TimeZone)}
     */
    @Deprecated public static String formatTime(long time) {
        // A zero time still gives N/A through the TimeZone overload.
        return formatTime(time, TimeZone.getDefault());
    }

    /**
     * @deprecated use {@link #formatTime(long, TimeZone)}
     */
    @Deprecated
    public static String formatTime(Date date) {
        return date == null ? "N/A" : formatTime(date.getTime());
    }

    public static String formatTime(long time, TimeZone tz) {
        return time == 0 ? "N/A" : TIME_FORMATTER.format(zonedDateTime(time, tz));
    }

    public static String formatTime(TemporalAccessor time) {
        return time == null ? "N/A" : TIME_FORMATTER.format(time);
    }

    /**
     * Keeps only whole seconds and prints them as a time of day counted from midnight. For
     * example, 90500 ms becomes 90 seconds and prints 00:01:30, while 60000 ms prints 00:01
     * because LocalTime.toString leaves out zero seconds. A day or more wraps past midnight.
     */
    public static String formatDuration(long duration) {
        return duration == 0 ? "N/A" :
            LocalTime.MIN.plusSeconds(Duration.ofMillis(duration).getSeconds()).toString();
    }

    /**
     * Formats each point with the underlying instrument's price format and joins them with " / ",
     * so three points give "p0 / p1 / p2". A null profile throws NullPointerException with the
     * message profile, and a profile with no points gives N/A.
     */
    public static String formatBreakEvenStockPrices(OrderProfile profile, Instrument ulinst) {
        if (profile == null) throw new NullPointerException("profile");
        if (profile.getPointCount() == 0) return "N/A";
        StringBuilder sb = new StringBuilder();
        DoubleFormat f = Instrument.getFormat(DoubleFormatGroup.PRICE, ulinst);
        for (int i = 0, n = profile.getPointCount(); i < n; i++) {
            if (sb.length() > 0)
                sb.append(" / ");
            sb.append(f.format(profile.getPoint(i)));
        }
        return sb.toString();
    }

    public static String formatSettlementDate(int settlDate) {
        // Zero means no settlement date and gives an empty string rather than N/A. Other values
        // are day ids looked up in TimeDef.SERVER, and that day's start is what gets formatted.
        return settlDate != 0 ? formatDate(TimeDef.SERVER.getById(settlDate).day_start) : "";
    }

    public static String formatThinkLogNoteDate(long time) {
        if (time == 0) {
            return "N/A";
        }
        // Times on the server's current day print as Today followed by the time in the JVM default
        // zone, and any other time goes to formatDateTime.
        if (TimeDef.SERVER.getByTime(time).day_id == TimeDef.SERVER.today().day_id) {
            return "Today " + formatTime(time);
        }
        return formatDateTime(time);
    }

}
