/*
 * Turns an AccountStatementDateFilter into display text and into a concrete date interval, and
 * gives the longest history period a user may request. DAYS_FROM filters count backward from their
 * dateFrom, or from the start of today when dateFrom is null; DATES filters pass both their dates
 * through unchanged. Dates are shown in US short style in the server time zone, so text and
 * intervals use the same day boundaries.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.dates;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.util.Interval;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TosTimeUtil;
import com.fenvetro.tos.util.TradingTime;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class AccountStatementDateFilterUtil {
    public static final String OPTION_TODAY = LocalizerHook.getString_u("clientbase.accntstmt.filter.dates.AccountStatementDateFilterUtil.OptionToday", "Today");
    public static final String FROM_TO_FORMAT_STRING = LocalizerHook.getString_u(
            "clientbase.accntstmt.filter.dates.AccountStatementDateFilterUtil.FromToFormatString",
            "from %1$s to %2$s");
    public static final String DAYS_BACK_FROM_FORMAT_STRING = LocalizerHook.getString_u(
            "clientbase.accntstmt.filter.dates.AccountStatementDateFilterUtil.DaysBackFromFormatString",
            "%1$d days back from %2$s");
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
    static {
        DATE_FORMAT.setTimeZone(TimeDef.SERVER.getTimeZone());
    }

    private static final int MAX_HISTORY_PERIOD = 370;
    private static final int TDA_MAX_HISTORY_PERIOD = 53;

    private AccountStatementDateFilterUtil() {}

    public static String getStringRepresentation(AccountStatementDateFilter filter) {
        if (filter.getType() == AccountStatementDateFilter.Type.DAYS_FROM) {
            // A null dateFrom means "today", so the lowercased Today label is shown; the DEFAULT
            // filter (1 day, null date) reads "1 days back from today" with the built-in strings.
            String fromDate = filter.getDateFrom() == null ? OPTION_TODAY.toLowerCase() : DATE_FORMAT.format(filter.getDateFrom());
            return String.format(DAYS_BACK_FROM_FORMAT_STRING, filter.getDays(), fromDate);
        } else {
            // A DATES filter must have both dates set, because both are passed to the formatter.
            return String.format(FROM_TO_FORMAT_STRING, DATE_FORMAT.format(filter.getDateFrom()), DATE_FORMAT.format(filter.getDateTo()));
        }
    }

    public static Interval<Date> getFilterDates(AccountStatementDateFilter filter) {
        Date from;
        Date to;
        if (filter.getType() == AccountStatementDateFilter.Type.DAYS_FROM) {
            // In DAYS_FROM mode the stored dateFrom is the upper end of the interval; the range
            // runs backward from it.
            to = filter.getDateFrom();
            if (to == null) {
                to = getTodayStart();
            }
            // The day count includes the end day: days 1 adds 0 days, so from equals to; days 7
            // moves back 6 days, giving seven days in all.
            from = TosTimeUtil.addDays(to, TimeDef.SERVER.getTimeZone(), 1 - filter.getDays());
        } else {
            from = filter.getDateFrom();
            to = filter.getDateTo();
        }
        return new Interval<>(from, to);
    }

    public static Date getTodayStart() {
        return new Date(TradingTime.today().day_start);
    }

    /**
     * Returns maximum interval in days the user can request history for.
     */
    public static int getMaxHistoryPeriod(ContextDescriptor cd) {
        // The permission check picks the shorter limit; otherwise the longer one applies.
        return FeaturePermissionUtil.useTdaHistoryInterval(cd) ? TDA_MAX_HISTORY_PERIOD : MAX_HISTORY_PERIOD;
    }
}
