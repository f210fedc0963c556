/*
 * Combo box of custom calendar events for the model's category, led by a null row shown as "All
 * <category> Events". A category change rebuilds the list, which stays empty for categories that
 * are not custom. Loading an alert context selects the single custom event it refers to, and a
 * user selection goes to the model's setCustomEvent, with null for the all-events row. Events are
 * queried from the calendar activity hub, filtered by category and time, and sorted by name.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JComboBox;

public class CustomEventNameComboBox extends JComboBox<CustomCalendarActivity> {

    public CustomEventNameComboBox(ContextDescriptor cd, EventAlertModel alertModel) {
        // Both fields are assigned first because the category callback, which may run during
        // registration, reads them.
        this.cd = cd;
        this.alertModel = alertModel;
        alertModel.addAndFireCalendarCategoryListener(this::calendarCategoryChanged);
        alertModel.addAlertContextLoadedListener(this::alertContextLoaded);
        setRenderer(new CustomEventNameRenderer(alertModel));
        // Attached last, so the initial fill does not call setCustomEvent.
        addActionListener(e -> alertModel.setCustomEvent((CustomCalendarActivity) getSelectedItem()));
    }

    private static class CustomEventNameRenderer extends SeahorseComboBoxRenderer<CustomCalendarActivity> {
        private final EventAlertModel alertModel;

        CustomEventNameRenderer(EventAlertModel alertModel) {
            this.alertModel = alertModel;
        }

        @Override
        public void setValue(CustomCalendarActivity value) {
            // The null row uses the category name, so category "X" shows "All X Events" under the
            // default text.
            String text = value != null ? value.getEventName() : getAllEventsString();
            setText(text);
        }

        private String getAllEventsString() {
            // The null row exists only for custom categories, so a category is set whenever it is
            // rendered.
            return String.format(ALL_EVENTS_TEMPLATE, alertModel.getCalendarCategory().getGuiName());
        }
    }
    private static final String ALL_EVENTS_TEMPLATE =
        LocalizerHook.getString_u("userbase.alert.dialog.event.CustomEventNameRenderer.AllEventsTemplate", "All %s Events");

    private final ContextDescriptor cd;
    private final EventAlertModel alertModel;

    /**
     * Acts only when the context yields exactly one activity and that activity is custom. It
     * matches by event id against a fresh query of the current category, then selects the match.
     * With no match the selection stays as it was.
     */
    private void alertContextLoaded() {
        List<CalendarActivity> selectedActivities = alertModel.getAllActivities();
        if (selectedActivities.size() != 1)
            return;
        CalendarActivity calendarActivity = selectedActivities.get(0);
        if (!(calendarActivity instanceof CustomCalendarActivity))
            return;
        int eventId = ((CustomCalendarActivity) calendarActivity).getEventId();
        List<CustomCalendarActivity> activities = getCustomActivities(alertModel.getCalendarCategory());
        for (CustomCalendarActivity activity : activities) {
            if (activity.getEventId() != eventId)
                continue;
            setSelectedItem(activity);
            return;
        }
    }

    private void calendarCategoryChanged() {
        // Clearing first leaves a non-custom category with an empty box.
        removeAllItems();
        if (!alertModel.isCustomCalendarCategory())
            return;
        // The null entry goes in first so the all-events row leads the list.
        addItem(null);
        List<CustomCalendarActivity> activities = getCustomActivities(alertModel.getCalendarCategory());
        activities.forEach(this::addItem);
    }

    private List<CustomCalendarActivity> getCustomActivities(CalendarCategory category) {
        // Categories are compared by identity.
        Predicate<CalendarActivity> categoryFilter = a -> a.getCategory() == category;
        // An activity passes if it fits either the regular time filter or the recurring-series
        // filter for this descriptor.
        Predicate<CalendarActivity> timeFilter = CalActivityListUtil.getTimeFilter(cd).or(CalActivityListUtil.getRecurringSeriesTimeFilter(cd));
        // Queries the hub on every call, keeps only custom activities and sorts them
        // case-insensitively by event name.
        return RealCalendarActivityHub.HOLDER.getHub(cd).getCalendarActivities(categoryFilter.and(timeFilter)).stream()
            .filter(a -> a instanceof CustomCalendarActivity)
            .map(a -> (CustomCalendarActivity) a)
            .sorted(Comparator.comparing(CustomCalendarActivity::getEventName, String.CASE_INSENSITIVE_ORDER))
            .collect(Collectors.toList());
    }
}
