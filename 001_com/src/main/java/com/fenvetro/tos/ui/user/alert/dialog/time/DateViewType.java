/*
 * Lists the three ways an alert's day can be chosen: today, tomorrow or a picked date. Each
 * constant turns server time or the picked time into an epoch-millis day start and formats a time
 * for display. getViewTypeByTime classifies a time against server time in the server's zone, so
 * the choice and the day start use the same reference.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

public enum DateViewType {
    TODAY(TimeAlertHelper.TODAY, false, Formats.ONLY_TIME_FORMAT) {
        @Override
        public long getDayStart(long specifiedTime, long serverTime, TimeZone zone) {
            // The picked time is ignored, and the day is the one holding server time.
            return new Timing(zone).getByTime(serverTime).day_start;
        }
    },
    TOMORROW(TimeAlertHelper.TOMORROW, false, Formats.ONLY_TIME_FORMAT) {
        @Override
        public long getDayStart(long specifiedTime, long serverTime, TimeZone zone) {
            Calendar calendar = Calendar.getInstance(zone);
            // A calendar day is added rather than 24 hours, so a daylight-saving change still
            // lands at the next midnight.
            calendar.setTimeInMillis(new Timing(zone).getByTime(serverTime).day_start);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis();
        }
    },
    SPECIFIED(LocalizerHook.getString_u("userbase.alert.dialog.time.DateViewType.Specified",
        "Specified date"), true, Formats.FULL_FORMAT)
    {
        @Override
        public long getDayStart(long specifiedTime, long serverTime, TimeZone zone) {
            // Only this constant uses the picked time, taking the start of its day.
            return new Timing(zone).getByTime(specifiedTime).day_start;
        }

        @Override
        protected String getDateSuffix() {
            // No suffix is added because FULL_FORMAT already prints the date, for example "09:30
            // AM on 03/14".
            return "";
        }
    };

    @NonNls
    public static final String TIME_PATTERN = "hh:mm a";

    private final String guiName;
    private final boolean isDatePickerVisible;

    private final DateFormat format;

    DateViewType(String guiName, boolean isDatePickerVisible, DateFormat format) {
        this.guiName = guiName;
        this.isDatePickerVisible = isDatePickerVisible;
        this.format = format;
    }

    public boolean isDatePickerVisible() {
        return isDatePickerVisible;
    }

    protected String getDateSuffix() {
        return " " + guiName;
    }

    public String getFormattedString(long time, TimeZone zone) {
        // TODAY and TOMORROW share one formatter, so the zone is set again on every call before
        // formatting.
        format.setTimeZone(zone);
        return format.format(new Date(time)) + getDateSuffix();
    }

    public String getGuiName() {
        return guiName;
    }

    public abstract long getDayStart(long specifiedTime, long serverTime, TimeZone zone);

    public static DateViewType getViewTypeByTime(ContextDescriptor cd, long time) {
        long serverTime = ServerTime.getServerTime(cd);
        TimeZone zone = ServerTimeManager.KEY.getTimeZone(cd);
        // Today is tested before tomorrow, and any other time, including a past one, falls to
        // SPECIFIED.
        if (TimeAlertHelper.isToday(time, serverTime, zone)) {
            return TODAY;
        } else if (TimeAlertHelper.isTomorrow(time, serverTime, zone)) {
            return TOMORROW;
        } else {
            return SPECIFIED;
        }
    }

    /**
     * Enum constants are built before the enum's own static fields, so the formats live in a
     * holder class that is initialized on first use.
     */
    private static class Formats {
        static final SimpleDateFormat ONLY_TIME_FORMAT = new SimpleDateFormat(TIME_PATTERN);
        static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat(TIME_PATTERN + " 'on' MM/dd");
    }
}
