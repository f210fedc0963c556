/*
 * Expands calendar activities into concrete occurrences. Non-recurring activities pass through
 * unchanged. Each recurring custom activity is replaced by copies placed at event times that its
 * recurrence computes from the current server time, requested with a count of DEFAULT_COPY_COUNT.
 * When a selected activity is given, the times come from getSymmetricEventTimes, anchored on that
 * activity's start.
 */
package com.fenvetro.tos.ui.user.centrals.calendaractivity;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.calendar.CustomCalendarEventRecurrence;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecurringActivityCopier {

	private static final int DEFAULT_COPY_COUNT = 50;

	private RecurringActivityCopier() {}

	public static List<CalendarActivity> copyRecurringActivities(ContextDescriptor cd, List<CalendarActivity> activities) {
		return copyRecurringActivities(cd, activities, null);
	}

	public static List<CalendarActivity> copyRecurringActivities(ContextDescriptor cd,
																 List<CalendarActivity> activities, CalendarActivity selected)
	{
		// An empty input is returned as is rather than as a new list, so the caller gets back its
		// own list object.
		if (activities.isEmpty()) {
			return activities;
		}
		List<CalendarActivity> result = new ArrayList<CalendarActivity>();
		for (CalendarActivity activity : activities) {
			if (!activity.isRecurrent()) {
				result.add(activity);
			} else if (activity instanceof CustomCalendarActivity) {
				multiplyCustomActivity(result, (CustomCalendarActivity) activity, cd, selected);
			} else {
				// A recurrent activity of any other type aborts the whole call, because only a
				// CustomCalendarActivity can be passed to multiplyCustomActivity for copying.
				throw new IllegalArgumentException("Recurrent but not CustomCalendarActivity " + activity);
			}
		}
		return result;
	}

	private static void multiplyCustomActivity(Collection<CalendarActivity> collection, CustomCalendarActivity activity, ContextDescriptor cd, CalendarActivity selected) {
		// The cast assumes a custom activity's recurrence is a CustomCalendarEventRecurrence; any
		// other recurrence type raises ClassCastException here.
		CustomCalendarEventRecurrence recurrence = (CustomCalendarEventRecurrence) activity.getRecurrence();
		long now = ServerTime.getServerTime(cd);
		List<Long> times = selected != null
				? recurrence.getSymmetricEventTimes(now, selected.getStart(), DEFAULT_COPY_COUNT)
				: recurrence.getEventTimes(now, DEFAULT_COPY_COUNT);
		times.stream()
			 .map(time -> new CustomCalendarActivity(time, activity))
			 .forEach(collection::add);
	}
}
