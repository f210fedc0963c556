/*
 * Builds localized schedule descriptions and the time format shared by the watch-list option
 * panels. getDescription checks the alert field first, then the rule's frequency. Dynamic alerts
 * get a fixed phrase, and hourly digests get only the frequency id. Weekly digests add the
 * weekday, and any other frequency also appends the time formatted in the server time zone.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist.options;

import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.DayOfWeek;
import com.fenvetro.tos.reccurence.EventFrequency;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

public final class WatchListOptionFormatter {
    public static final String NOTIFY_ON_INDIVIDUAL_UPDATES =  LocalizerHook.getString_u(
            "userbase.alert.dialog.watchlist.options.WatchListOptionFormatter.NotifyOnIndividualUpdates",
            "Notify on individual updates");
    public static final String NOTIFY_HOUR =  LocalizerHook.getString_u(
            "userbase.alert.dialog.watchlist.options.WatchListOptionFormatter.NotifyHour",
            "Notify %s");
    public static final String NOTIFY_WEEK =  LocalizerHook.getString_u(
            "userbase.alert.dialog.watchlist.options.WatchListOptionFormatter.NotifyWeek",
            "Notify %1$s on %2$ss");
    public static final String NOTIFY_OTHER =  LocalizerHook.getString_u(
            "userbase.alert.dialog.watchlist.options.WatchListOptionFormatter.NotifyOther",
            "Notify %1$s on %2$ss at %3$s");
    public static final String NOTIFY_DAILY =  LocalizerHook.getString_u(
            "userbase.alert.dialog.watchlist.options.WatchListOptionFormatter.NotifyDaily",
            "daily");

    private WatchListOptionFormatter() {}

    /**
     * Builds a fresh 12-hour "hh:mm a" format in the context's server time zone; for example,
     * 14:05 server time prints as 02:05 PM.
     */
    public static DateFormat getDateFormat(ContextDescriptor cd) {
        DateFormat format = new SimpleDateFormat("hh:mm a");
        TimeZone timeZone = ServerTimeManager.KEY.getTimeZone(cd);
        format.setTimeZone(timeZone);
        return format;
    }

    public static String getDescription(ContextDescriptor cd, AlertField field,
                                        RecurrenceRule rule, long time) {
        if (field == AlertField.DYNAMIC_WATCHLIST) {
            return NOTIFY_ON_INDIVIDUAL_UPDATES;
        } else {
            if (rule.getFrequency() == EventFrequency.HOUR) {
                return String.format(NOTIFY_HOUR, EventFrequency.HOUR.getId());
            }

            // With no weekdays in the rule, the day phrase falls back to the localized daily text;
            // otherwise only the first weekday is used.
            Set<DayOfWeek> daysOfWeek = rule.getDaysOfWeek();
            String wd = daysOfWeek.isEmpty() ? NOTIFY_DAILY :
                    daysOfWeek.iterator().next().getGuiName();

            // Weekly text shows only the frequency id and the day; the time argument is not used
            // on this path.
            if (rule.getFrequency() == EventFrequency.WEEK) {
                return String.format(NOTIFY_WEEK, EventFrequency.WEEK.getId(), wd);
            }

            // Reached for frequencies other than HOUR and WEEK. For example, a daily rule built
            // without weekdays fills NOTIFY_OTHER with the frequency id, the daily text and the
            // formatted time.
            String dayTime = getDateFormat(cd).format(new Date(time));
            return String.format(NOTIFY_OTHER, rule.getFrequency().getId(), wd, dayTime);
        }
    }
}
