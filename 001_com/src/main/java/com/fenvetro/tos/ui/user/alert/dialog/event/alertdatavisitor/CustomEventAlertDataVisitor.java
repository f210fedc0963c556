/*
 * Handles alerts on user-defined calendar events, keyed by a custom event id or, when that is
 * zero, by a calendar id. An alert names either one event or a whole calendar. Lookups use an
 * event-id filter when the id is nonzero and a calendar-id filter otherwise. When alerts are
 * built, customizeAlert writes the event's id and name if an event is known, or the calendar id of
 * the model's category if it is not.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.event.CalendarCategoryType;
import com.fenvetro.tos.ui.user.alert.dialog.event.EventAlertModel;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CalendarActivityFilterVisitor;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CustomCalendarActivityFilterByCalendarId;
import com.fenvetro.tos.ui.user.calendar.activityfilter.CustomCalendarActivityFilterByEventId;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.CalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;

import java.util.Optional;

/**
 * Visitor implementation for Custom Events
 */
class CustomEventAlertDataVisitor extends MultiwayAlertDataVisitor<CustomCalendarActivity> {
    CustomEventAlertDataVisitor(ContextDescriptor cd, EventAlertModel model) {
        super(cd, model, AlertField.CALENDAR_EVENT, AlertField.CALENDAR_EVENT, CustomCalendarActivity.class,
            CalendarCategoryType.CUSTOM);
    }

    @Override
    public CalendarCategory getCalendarCategory(AlertData alertData) {
        // Zero in either id means unset.
        final boolean isEventIdUndefined = alertData.getCustomEventId() == 0;
        final boolean isCalendarIdUndefined = alertData.getCalendarId() == 0;

        if (isEventIdUndefined && isCalendarIdUndefined) {
            throw new IllegalArgumentException("Custom calendarCategory should have non-null eventId or calendarId");
        }

        // A found activity gives the category directly, and the calendar scan below is the
        // fallback. Example: with event id 0 and calendar id 7 and no matching activity, the
        // custom calendars are scanned for id 7.
        final Optional<CalendarActivity> customActivity = findActivity(alertData);
        if (customActivity.isPresent()) {
            return customActivity.get().getCategory();
        }

        if (!isCalendarIdUndefined) {
            for (CustomCalendar calendar : RealCalendarActivityHub.HOLDER.getHub(cd).getCustomCalendars()) {
                if (calendar.getId() == alertData.getCalendarId()) {
                    return CalendarCategory.findByExternalKey(calendar);
                }
            }
        }

        // Null when neither the activity lookup nor the calendar scan finds a match.
        return null;
    }

    @Override
    protected CustomCalendarActivity createActivity(CustomCalendarActivity activity, AlertData alertData) {
        // Returns a new activity built from the found one and its start, rather than the found
        // instance itself.
        return new CustomCalendarActivity(activity.getStart(), activity);
    }

    @Override
    protected void onNotConcreteAlertData(AlertData alertData) {
        // For an ANY alert that carries an event id, the event is kept in the model so
        // getMultiEventAlert can write its id and name later. Without an id, the model's custom
        // event is left untouched.
        if (alertData.getCustomEventId() != 0) {
            final Optional<CalendarActivity> customActivity = findActivity(alertData);
            if (customActivity.isPresent()) {
                model.setCustomEvent((CustomCalendarActivity) customActivity.get());
            }
        }
    }

    @Override
    void customizeConcreteAlert(AlertData alertData, CustomCalendarActivity activity) {
        super.customizeConcreteAlert(alertData, activity);
        customizeAlert(alertData, activity);
    }

    @Override
    protected AlertData getMultiEventAlert(AlertData alertData, AlertField field) {
        final AlertData customizedMultiAlertData = super.getMultiEventAlert(alertData, field);
        // model.getCustomEvent() may be null, in which case customizeAlert falls back to the
        // calendar id.
        customizeAlert(customizedMultiAlertData, model.getCustomEvent());
        return customizedMultiAlertData;
    }

    @Override
    Optional<CalendarActivity> findActivity(AlertData alertData) {
        final int customEventId = alertData.getCustomEventId();
        final CalendarActivityFilterVisitor filter = (customEventId != 0)
            ? new CustomCalendarActivityFilterByEventId(customEventId)
            : new CustomCalendarActivityFilterByCalendarId(alertData.getCalendarId());
        return CalendarActivityHub.findActivity(cd, filter);
    }

    private void customizeAlert(AlertData alertData, CustomCalendarActivity activity) {
        if (activity != null) {
            alertData.setCustomEventId(activity.getEventId());
            alertData.setNotificationText(activity.getEventName());
        } else {
            // Needs a calendar category in the model; with none, this call fails.
            alertData.setCalendarId(model.getCalendarCategory().getCustomCalendarId());
        }
    }
}
