/*
 * Static helpers that turn an alert's day start, time-of-day offset and optional recurrence rule
 * into its next firing time, and that time into display text. Description text flows from
 * getAlertDescriptionText through getDateString and getTimeTillAlert to getNextStartTime. That
 * method asks a recurrence pattern for the next start after server time, or falls back to a
 * scheduled time built from the day start and offset. Calendar helpers split a timestamp into day
 * start and offset in a zone and join the two back. The file also opens the alert editor, either
 * for a new alert ten minutes ahead or for an existing alert.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.reccurence.RecurrenceRuleConverter;
import com.fenvetro.tos.reccurence.RecurrenceRuleTimePattern;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.alert.dialog.time.options.RecurrenceOption;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TimeAlertValidator;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.util.Timing;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeAlertHelper {
  private static final String INVALID =
    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertHelper.Invalid",
      "Alarm is invalid");

  public static final String TODAY =
    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertHelper.Today",
      "Today");

  public static final String TOMORROW =
    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertHelper.Tomorrow",
      "Tomorrow");

  private static final String ALARM_SET =
    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertHelper.AlarmSet",
      "Alarm set %s");

  public static final String TIME_NOT_SET_EXCEPTION =
    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertHelper.Exception",
      "Time alert must have recurrence rule or scheduled time.");

  private static final TimeIntervalFormatter FORMATTER = new TimeIntervalFormatter.Builder().build();

  private TimeAlertHelper() {}

  public static String getAlertDescriptionText(ContextDescriptor cd, TimeAlertDataModel data, TimeAlertValidator validator) {
    // With no validator, or when it rejects the date or the day offset, the invalid text is
    // returned and the data model is not read at all.
    if (validator != null && (!validator.isDateValid() || !validator.isDayOffsetValid())) {
      return INVALID;
    } else if (validator == null) {
      return INVALID;
    }
    // With no builder the alert is one-time, so the rule stays null and the next start time comes
    // from the day start plus the offset.
    RecurrenceRule recurrenceRule = data.getBuilder() == null ? null : data.getBuilder().createRule();
    return String.format(ALARM_SET, getDateString(cd, data.getDayStart(), data.getOffset(), recurrenceRule));
  }

  public static String getDateString(ContextDescriptor cd, long dayStart, long offset, RecurrenceRule recurrenceRule) {
    long diff = getTimeTillAlert(cd, dayStart, offset, recurrenceRule);
    // A zero or negative difference means the alert time is now or already past, so the invalid
    // text is shown instead of a formatted interval.
    if (diff <= 0) return INVALID;
    return FORMATTER.format(diff);
  }

  /**
   * Milliseconds from the current server time to the next alert time, negative once that time has
   * passed.
   */
  public static long getTimeTillAlert(ContextDescriptor cd, long dayStart, long offset, RecurrenceRule recurrenceRule) {
    long alertTime = getNextStartTime(cd, dayStart, offset, recurrenceRule);
    long now = ServerTime.getServerTime(cd);
    return alertTime - now;
  }

  public static String getShortDescription(ContextDescriptor cd, AlertData alertData) {
    StringBuilder sb = new StringBuilder();
    sb.append(formatDate(cd, getNextStartTime(cd, alertData)));
    sb.append(" ");
    RecurrenceOption option = RecurrenceOption.getByRule(alertData.getRecurrenceRule());
    sb.append(option.getDescription());
    return sb.toString();
  }

  /**
   * The display style is picked per timestamp by DateViewType and rendered in the server time zone
   * held by ServerTimeManager.
   */
  public static String formatDate(ContextDescriptor cd, long time) {
    DateViewType type = DateViewType.getViewTypeByTime(cd, time);
    return type.getFormattedString(time, ServerTimeManager.KEY.getTimeZone(cd));
  }

  /**
   * Only hours and minutes of the wall-clock time in the zone are kept, and seconds and
   * milliseconds are dropped: 14:37:52 gives 14 * 3,600,000 + 37 * 60,000 = 52,620,000.
   */
  public static long getOffset(long scheduledTime, TimeZone zone) {
    Calendar calendar = Calendar.getInstance(zone);
    calendar.setTimeInMillis(scheduledTime);
    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);
    return hours * TimeUnit.HOURS.toMillis(1) + minutes * TimeUnit.MINUTES.toMillis(1);
  }

  /**
   * The offset is added through calendar fields, so the result is that wall-clock time on the
   * given day in the zone rather than dayStart plus raw milliseconds. Because the calendar is
   * lenient by default, hours past 23 roll into the next day. Example: an offset of 52,620,000
   * adds 14 hours, leaves a remainder of 2,220,000 and adds 37 minutes; any sub-minute part is
   * lost.
   */
  public static long concatDayWithTime(long dayStart, long time, TimeZone zone) {
    Calendar dateCalendar = Calendar.getInstance(zone);
    dateCalendar.setTimeInMillis(dayStart);
    dateCalendar.set(Calendar.HOUR_OF_DAY,
        dateCalendar.get(Calendar.HOUR_OF_DAY) + (int) (time / TimeUnit.HOURS.toMillis(1)));
    // Strips the whole hours so that only the leftover below one hour is turned into minutes.
    time -= time / TimeUnit.HOURS.toMillis(1) * TimeUnit.HOURS.toMillis(1);
    dateCalendar.set(Calendar.MINUTE,
        dateCalendar.get(Calendar.MINUTE) + (int) (time / TimeUnit.MINUTES.toMillis(1)));
    return dateCalendar.getTimeInMillis();
  }

  public static long getDayStartWithTimeZone(ContextDescriptor cd, long timestamp) {
    TimeZone serverTimeZone = ServerTimeManager.KEY.getTimeZone(cd);
    return getDayStartWithTimeZone(timestamp, serverTimeZone);
  }

  public static long getDayStartWithTimeZone(long timestamp, TimeZone serverTimeZone) {
    // Timing works out day boundaries in the given zone, and day_start is the start of the day
    // that contains the timestamp.
    return new Timing(serverTimeZone).getByTime(timestamp).day_start;
  }

  public static long getAlertDayStart(AlertData alert, long defaultValue) {
    TimeZone zone = alert.getTimeZone();
    int startDayId = alert.getStartDay();
    // A null zone or a start day id of 0 means the alert has no stored start day, and then the
    // caller's default is returned; getNextStartTime passes 0.
    return (zone != null && startDayId != 0) ?
        new Timing(zone).getById(alert.getStartDay()).day_start : defaultValue;
  }

  public static long getNextStartTime(ContextDescriptor cd, AlertData alert) {
    long dayStart = getAlertDayStart(alert, 0L);
    // Uses the alert's own stored holiday calendar, zone, scheduled time and rule rather than the
    // server zone.
    return getNextStartTime(alert.getHolidayCalendar(),
        dayStart, alert.getOffset(), alert.getTimeZone(), alert.getScheduledTime(), alert.getRecurrenceRule(), ServerTime.getServerTime(cd));
  }

  public static long getNextStartTime(ContextDescriptor cd, long dayStart, long offset, RecurrenceRule recurrenceRule) {
    TimeZone zone = ServerTimeManager.KEY.getTimeZone(cd);
    long scheduledTime = concatDayWithTime(dayStart, offset, zone);
    // Fixes the holiday calendar to "US" and uses the server zone; the combined scheduled time
    // matters only when the rule is null.
    return getNextStartTime("US", dayStart, offset, zone, scheduledTime, recurrenceRule, ServerTime.getServerTime(cd));
  }

  /**
   * When a rule exists, the pattern built from the start day's id and the offset gives the next
   * start after now, and it replaces scheduledTime. Otherwise scheduledTime is returned as given.
   * It is a Long so that an absent value can arrive as null, and then a RuntimeException carrying
   * TIME_NOT_SET_EXCEPTION is thrown.
   */
  private static long getNextStartTime(String holidayCalendar, long dayStart, long offset, TimeZone zone,
                                       Long scheduledTime, RecurrenceRule rule, long now) {
    if (rule != null) {
      Timing timing = new Timing(zone);
      RecurrenceRuleConverter ruleConverter = new RecurrenceRuleConverter(timing, holidayCalendar);
      RecurrenceRuleTimePattern timePattern = ruleConverter.toTimePattern(
          timing.getByTime(dayStart).day_id, offset, rule);
      scheduledTime = timePattern.nextStartTimeWithOffset(now);
    }
    if (scheduledTime != null) return scheduledTime;
    throw new RuntimeException(TIME_NOT_SET_EXCEPTION);
  }

  private static RecurrenceRuleTimePattern getStartTimePattern(String holidayCalendar, long startTime, TimeZone zone, RecurrenceRule rule) {
    Timing timing = new Timing(zone);
    RecurrenceRuleConverter converter = new RecurrenceRuleConverter(timing, holidayCalendar);
    Timing.Day startDay = timing.getByTime(startTime);
    // The start time is split into its day id and the milliseconds since that day began, which is
    // the form the converter takes.
    return converter.toTimePattern(startDay.day_id, startTime - startDay.day_start, rule);
  }

  public static long getNextStartTime(String holidayCalendar, long startTime, TimeZone zone, RecurrenceRule rule, long now) {
    return getStartTimePattern(holidayCalendar, startTime, zone, rule).nextStartTimeWithOffset(now);
  }


  public static boolean isToday(long toCheck, long todayTime, TimeZone zone) {
    Calendar todayCalendar = Calendar.getInstance(zone);
    todayCalendar.setTimeInMillis(todayTime);
    Calendar check = Calendar.getInstance(zone);
    check.setTimeInMillis(toCheck);
    return isTheSameDay(todayCalendar, check);
  }

  public static boolean isTomorrow(long toCheck, long todayTime, TimeZone zone) {
    Calendar tomorrow = Calendar.getInstance(zone);
    tomorrow.setTimeInMillis(todayTime);
    // Adding one day before comparing also covers the year boundary, because 31 December plus one
    // becomes 1 January of the next year.
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    Calendar check = Calendar.getInstance(zone);
    check.setTimeInMillis(toCheck);
    return isTheSameDay(tomorrow, check);
  }

  /**
   * Both the year and the day of year must match, because the day of year alone would also match
   * the same date in other years.
   */
  private static boolean isTheSameDay(Calendar first, Calendar second) {
    boolean todayTheSameYear = first.get(Calendar.YEAR) == second.get(Calendar.YEAR);
    boolean todayTheSameDay = first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    return todayTheSameYear && todayTheSameDay;
  }

  public static boolean isActiveTimeAlert(AlertData alertData) {
    return alertData.getField().getAlertType() == AlertType.TIME && alertData.isActive();
  }

  public static void showTimeAlertEditDialog(ContextDescriptor cd, Component actionSource) {
    // A null alert makes the dialog open for a new alert.
    showTimeAlertEditDialog(cd, null, actionSource);
  }

  public static void showTimeAlertEditDialog(ContextDescriptor cd, AlertData alertData, Component actionSource) {
    AlertEditorDialog alertEditor = AlertEditorDialog.getOrCreate(cd);
    // Without an editor for this context nothing is shown.
    if (alertEditor == null) {
      return;
    }
    Object contextData = getTimeAlertContextData(cd, alertData);
    // The synthetic mouse event only carries the source component; its id, time, modifiers and
    // coordinates are all zero.
    MouseEvent me = new MouseEvent(actionSource, 0, 0, 0, 0, 0, 0, false);
    ActionContext actionContext =
        new ActionContext(cd, ActionGroup.ALERT, SymbolActionItem.ALERT_DIALOG, contextData, null, me);
    alertEditor.showDialog(actionContext);
  }

  private static Object getTimeAlertContextData(ContextDescriptor cd, AlertData alertData) {
    if (alertData == null) {
      // A new alert is prefilled with the current server time plus ten minutes.
      return new TimeAlertActionContext(ServerTime.getServerTime(cd) + TimeUnit.MINUTES.toMillis(10));
    }
    OrderDataNode orderDataNode = OrderDataNode.valueOf(alertData);
    // An existing alert is wrapped as an order node with its ticket id cleared and its alert id
    // stored as the reference order id.
    orderDataNode.setTicketId(0);
    orderDataNode.setRefOrderId(alertData.getAlertId());
    return orderDataNode;
  }
}
