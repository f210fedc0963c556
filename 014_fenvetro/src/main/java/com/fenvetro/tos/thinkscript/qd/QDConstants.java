/*
 * Names of trade records used by the QD layer: one tick-by-tick history record, and a set of
 * aggregated records whose names are "Trade." followed by a period.
 */
package com.fenvetro.tos.thinkscript.qd;

/**
 * Constants common to QD classes.
 */
public class QDConstants {
    /**
     * Aggregation by number of trades; the suffix is the tick count, as in "Trade.133ticks".
     */
    public static final String TICK133_RECORD_NAME = "Trade.133ticks";
    public static final String TICK144_RECORD_NAME = "Trade.144ticks";
    public static final String TICK233_RECORD_NAME = "Trade.233ticks";
    public static final String TICK333_RECORD_NAME = "Trade.333ticks";
    public static final String TICK400_RECORD_NAME = "Trade.400ticks";
    public static final String TICK512_RECORD_NAME = "Trade.512ticks";
    public static final String TICK1600_RECORD_NAME = "Trade.1600ticks";
    public static final String TICK3200_RECORD_NAME = "Trade.3200ticks";
    /**
     * Aggregation by time, with the suffix giving minutes or hours.
     */
    public static final String MIN1_RECORD_NAME = "Trade.1min";
    public static final String MIN2_RECORD_NAME = "Trade.2min";
    public static final String MIN3_RECORD_NAME = "Trade.3min";
    public static final String MIN4_RECORD_NAME = "Trade.4min";
    public static final String MIN5_RECORD_NAME = "Trade.5min";
    public static final String MIN6_RECORD_NAME = "Trade.6min";
    public static final String MIN10_RECORD_NAME = "Trade.10min";
    public static final String MIN12_RECORD_NAME = "Trade.12min";
    public static final String MIN15_RECORD_NAME = "Trade.15min";
    public static final String MIN20_RECORD_NAME = "Trade.20min";
    public static final String MIN30_RECORD_NAME = "Trade.30min";
    public static final String HOUR1_RECORD_NAME = "Trade.1hour";
    public static final String HOUR2_RECORD_NAME = "Trade.2hour";
    public static final String HOUR3_RECORD_NAME = "Trade.3hour";
    public static final String HOUR4_RECORD_NAME = "Trade.4hour";
    public static final String HOUR6_RECORD_NAME = "Trade.6hour";
    public static final String HOUR8_RECORD_NAME = "Trade.8hour";
    public static final String HOUR12_RECORD_NAME = "Trade.12hour";
    /**
     * Calendar periods from one day up to a month, followed by "Trade.OptExp".
     */
    public static final String DAY_RECORD_NAME = "Trade.Day";
    public static final String DAY2_RECORD_NAME = "Trade.2Day";
    public static final String DAY3_RECORD_NAME = "Trade.3Day";
    public static final String DAY4_RECORD_NAME = "Trade.4Day";
    public static final String WEEK_RECORD_NAME = "Trade.Week";
    public static final String MONTH_RECORD_NAME = "Trade.Month";
    public static final String OPT_EXP_RECORD_NAME = "Trade.OptExp";

    /**
     * This is the only record name here that does not start with AGGREGATE_RECORD_NAME_PREFIX.
     */
    public static final String TICK_RECORD_NAME = "TradeHistory";
    /**
     * Every aggregated name above begins with this prefix, so a startsWith test on it matches all
     * of them and excludes TICK_RECORD_NAME.
     */
    public static final String AGGREGATE_RECORD_NAME_PREFIX = "Trade.";
    public static final String WILDCARD = "*";
}
