/*
 * Orders calendar activity views by the natural order of the CalendarActivity each view wraps,
 * through one shared instance.
 */
package com.fenvetro.tos.ui.user.calendar.views;

import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.miginfocom.calendar.activity.view.ActivityView;

import java.util.Comparator;

/**
 * Comparator for sorting ActivityViews by their underlying activities.
 */
public final class ActivityViewComparator implements Comparator<ActivityView> {
    private static final ActivityViewComparator INSTANCE = new ActivityViewComparator();

    public static ActivityViewComparator getInstnace() {
        return INSTANCE;
    }

    private ActivityViewComparator() {
    }

    public int compare(ActivityView v1, ActivityView v2) {
        // The first view's model must be a CalendarActivity, or the cast throws
        // ClassCastException.
        return ((CalendarActivity) v1.getModel()).compareTo(v2.getModel());
    }
}
