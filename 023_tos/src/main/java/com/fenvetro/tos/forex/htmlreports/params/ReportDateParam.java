package com.fenvetro.tos.forex.htmlreports.params;

import com.fenvetro.tos.data.forex.util.ForexUtil;
import com.fenvetro.tos.util.TimeDef;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A date of a report parameter: year, month and day as sent to the report service. The month is
 * zero-based, as {@link Calendar#MONTH} is, so "0" is January.
 */
public class ReportDateParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String year;
    private final String month;
    private final String day;

    public ReportDateParam(String year, String month, String day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * @param month zero-based month, 11 for December
     */
    public ReportDateParam(int year, int month, int day) {
        this(String.valueOf(year), String.valueOf(month), String.valueOf(day));
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    /**
     * The end of the forex trading day of this date ({@link ForexUtil#FOREX_SESSION_END_TIME} after
     * midnight), in the server time zone.
     */
    public long getTimeOfEod() {
        Calendar calendar = Calendar.getInstance(TimeDef.SERVER.getTimeZone());
        calendar.clear();
        calendar.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        return calendar.getTimeInMillis() + ForexUtil.FOREX_SESSION_END_TIME;
    }
}
