package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Trading session bounds, in milliseconds from midnight Central time of the trading day; a
 * session that opens the evening before has a negative start. Sessions abroad are given by their
 * Central time equivalents outside daylight saving time.
 */
public class TimeDef {
    /** The calendar of the trading server, which keeps the exchange's Central time. */
    public static final Timing SERVER = Timing.CST;

    /** The calendar chart bars are aligned to: the server's. */
    public static final Timing CHART_DATA = SERVER;

    /**
     * The earliest time, in milliseconds, that records with time can be asked from: one second
     * after the epoch, since their times count whole seconds and time 0 asks for none.
     */
    public static final long MIN_QD_TIME = 1000L;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** Regular session of US stocks and options: 8:30 to 15:00. */
    public static final long BEGIN_TRADING = 8 * HOUR + 30 * MINUTE;
    public static final long END_TRADING = 15 * HOUR;
    /** Options and futures that trade 15 minutes longer end at 15:15. */
    public static final long END_EXTRA_15M_TRADING = 15 * HOUR + 15 * MINUTE;
    /** Market-on-close and limit-on-close orders are taken until 14:50, ten minutes before the close. */
    public static final long END_MOC_LOC = 14 * HOUR + 50 * MINUTE;
    /** Metals, currency and interest rate futures end their day at 16:00. */
    public static final long END_OTHER_FUTURES_TRADING = 16 * HOUR;

    /** Crypto trades around the clock, from 16:00 of the day before to 16:00. */
    public static final long BEGIN_TRADING_CRYPTO = 16 * HOUR - 24 * HOUR;
    public static final long END_TRADING_CRYPTO = 16 * HOUR;

    /** ASX, Sydney 10:00 to 16:00. */
    public static final long BEGIN_XAO_RTH = 18 * HOUR - 24 * HOUR;
    public static final long END_XAO_RTH = 0;
    /** Tokyo Stock Exchange, 9:00 to 15:00. */
    public static final long BEGIN_N255_RTH = 18 * HOUR - 24 * HOUR;
    public static final long END_N255_RTH = 0;
    /** Hong Kong Exchange, 9:30 to 16:00. */
    public static final long BEGIN_HSI_RTH = 19 * HOUR + 30 * MINUTE - 24 * HOUR;
    public static final long END_HSI_RTH = 2 * HOUR;

    public static final long BEGIN_NYMEX_PLATINUM_FUTURES_RTH = 7 * HOUR + 20 * MINUTE;
    public static final long END_NYMEX_PLATINUM_FUTURES_RTH = 12 * HOUR + 5 * MINUTE;
    public static final long BEGIN_NYMEX_MICRO_PLATINUM_FUTURES_RTH = 7 * HOUR + 20 * MINUTE;
    public static final long END_NYMEX_MICRO_PLATINUM_FUTURES_RTH = 12 * HOUR + 5 * MINUTE;
    public static final long BEGIN_NYMEX_PALLADIUM_FUTURES_RTH = 7 * HOUR + 30 * MINUTE;
    public static final long END_NYMEX_PALLADIUM_FUTURES_RTH = 12 * HOUR;
    public static final long BEGIN_COMEX_COPPER_FUTURES_RTH = 7 * HOUR + 10 * MINUTE;
    public static final long END_COMEX_COPPER_FUTURES_RTH = 12 * HOUR;
    public static final long BEGIN_COMEX_GOLD_FUTURES_RTH = 7 * HOUR + 20 * MINUTE;
    public static final long END_COMEX_GOLD_FUTURES_RTH = 12 * HOUR + 30 * MINUTE;
    public static final long BEGIN_COMEX_SILVER_FUTURES_RTH = 7 * HOUR + 25 * MINUTE;
    public static final long END_COMEX_SILVER_FUTURES_RTH = 12 * HOUR + 25 * MINUTE;
    public static final long BEGIN_FX_FUTURES_RTH = 7 * HOUR + 20 * MINUTE;
    public static final long END_FX_FUTURES_RTH = 14 * HOUR;
    public static final long BEGIN_CME_INTEREST_RATE_FUTURES_RTH = 7 * HOUR + 20 * MINUTE;
    public static final long END_CME_INTEREST_RATE_FUTURES_RTH = 14 * HOUR;
    public static final long BEGIN_NYMEX_FUTURES_RTH = 8 * HOUR;
    public static final long END_NYMEX_FUTURES_RTH = 13 * HOUR + 30 * MINUTE;
    public static final long BEGIN_CME_INTL_EQUITY_INDEX_FUTURES_RTH = 8 * HOUR;
    public static final long BEGIN_CBOT_AGRICULTURAL_RTH = 8 * HOUR + 30 * MINUTE;
    public static final long END_CBOT_AGRICULTURAL = 13 * HOUR + 20 * MINUTE;
    public static final long END_CBOT_MINI_AGRICULTURAL = 13 * HOUR + 45 * MINUTE;
    public static final long BEGIN_CME_LIVESTOCK_RTH = 8 * HOUR + 30 * MINUTE;
    public static final long END_CME_LIVESTOCK = 13 * HOUR + 5 * MINUTE;
    public static final long BEGIN_CME_LUMBER_RTH = 9 * HOUR;
    public static final long END_CME_LUMBER = 15 * HOUR + 5 * MINUTE;
    public static final long END_MGE_FUTURES_RTH = 13 * HOUR + 20 * MINUTE;

    private static final Map<String, Timing> TIMINGS = new ConcurrentHashMap<>();

    private TimeDef() {
    }

    /**
     * Returns the calendar of the time zone: the server's for the server's zone, else one kept per
     * zone id.
     */
    public static Timing getTiming(TimeZone timeZone) {
        if (timeZone.getID().equals(SERVER.getTimeZone().getID()))
            return SERVER;
        return TIMINGS.computeIfAbsent(timeZone.getID(), id -> new Timing((TimeZone) timeZone.clone()));
    }

    /**
     * Returns whether today is a trading day of the server's calendar and the time of day now lies
     * from begin (inclusive) to end (exclusive), both in milliseconds from the day's midnight.
     */
    public static boolean isTradingDayBetween(long begin, long end) {
        long now = TradingTime.getMillis();
        Timing.Day day = SERVER.getByTime(now);
        long timeOfDay = now - day.day_start;
        return day.isTrading() && timeOfDay >= begin && timeOfDay < end;
    }
}
