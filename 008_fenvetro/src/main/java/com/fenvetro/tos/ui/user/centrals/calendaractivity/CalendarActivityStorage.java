/*
 * Stores calendar activities in a map keyed by an identity tuple that depends on the kind of
 * activity, so putting an activity whose identity matches an existing one replaces it. A visitor
 * builds the tuple: Econoday and custom events are keyed by their event id, and corporate actions
 * by type, symbol and date. Callers read the live map values, and removeIf on that view removes
 * the map entries themselves.
 */
package com.fenvetro.tos.ui.user.centrals.calendaractivity;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivityVisitor;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.util.Timing;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;

public class CalendarActivityStorage {

    /**
     * One visitor instance is reused; each key computation overwrites its tuple field and reads it
     * back at once.
     */
    private final CalendarActivityStorageVisitor visitor = new CalendarActivityStorageVisitor();
    private final Map<Object, CalendarActivity> activities = new HashMap<>();

    /**
     * Returns the activity previously stored under the same key, or null if there was none.
     */
    public CalendarActivity put(CalendarActivity activity) {
        return activities.put(getUniqueKey(activity), activity);
    }

    public CalendarActivity remove(CalendarActivity activity) {
        return activities.remove(getUniqueKey(activity));
    }

    public boolean removeIf(Predicate<CalendarActivity> condition) {
        return activities.values().removeIf(condition);
    }

    public Collection<CalendarActivity> values() {
        // Returns the live map view rather than a copy, so later puts and removals show through
        // it.
        return activities.values();
    }

    public Stream<CalendarActivity> stream() {
        return activities.values().stream();
    }

    public void addAll(Collection<? extends CalendarActivity> activities) {
        activities.forEach(this::put);
    }

    @NonNls
    private Object getUniqueKey(CalendarActivity activity) {
        activity.accept(visitor);
        return visitor.getTuple();
    }

    private static class CalendarActivityStorageVisitor implements CalendarActivityVisitor {

        private CollectionUtils.Tuple tuple;

        public CollectionUtils.Tuple getTuple() {
            return tuple;
        }

        @Override
        public void visit(EconodayCalendarActivity activity) {
            // The leading label keeps an Econoday id from matching a custom event with the same
            // number.
            tuple = new CollectionUtils.Tuple(new Object[]{"Econoday", activity.getEventId()});
        }

        @Override
        public void visit(CustomCalendarActivity activity) {
            tuple = new CollectionUtils.Tuple(new Object[]{"Custom", activity.getEventId()});
        }

        @Override
        public void visit(CorporateCalendarActivity activity) {
            tuple = getCorporateTuple(activity);
        }

        private static CollectionUtils.Tuple getCorporateTuple(CorporateCalendarActivity activity) {
            CorporateAction corporateAction = activity.getObject();
            switch (corporateAction.getType()) {
                case EARNINGS:
                    // Earnings are keyed by quarter and by the CST year of their start, not by the
                    // exact start. A re-dated announcement for the same symbol, quarter and year
                    // therefore replaces the earlier one.
                    return new CollectionUtils.Tuple(new Object[]{"Earnings", corporateAction.getType(), activity.getSymbol(),
                            ((EarningsData)corporateAction).getEstimatedQuarter(),
                            Timing.CST.getByTime(activity.getStart()).yearNumber()});
                default:
                    // Other corporate actions include the exact start, so moving the date produces
                    // a separate entry.
                    return new CollectionUtils.Tuple(new Object[]{"Corporate", corporateAction.getType(), activity.getSymbol(), activity.getStart()});
            }
        }

    }
}
