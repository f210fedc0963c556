/*
 * Defines the calendar activity service that one context shares, stored under KEY in the context's
 * properties. The static findActivity and the Holder both reach the hub through KEY. Holder
 * creates the hub lazily on first request and leaves the concrete type to its subclass.
 */
package com.fenvetro.tos.ui.user.centrals.calendaractivity;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.util.Filter;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public interface CalendarActivityHub {

    PropertyKey<CalendarActivityHub> KEY = new PropertyKey<>(CalendarActivityHub.class);

    /**
     * Returns empty when no hub has been bound to the context yet, instead of creating one.
     */
    static Optional<CalendarActivity> findActivity(ContextDescriptor cd, Filter<CalendarActivity> filter) {
        CalendarActivityHub hub = KEY.getValue(cd);
        if (hub == null) {
            return Optional.empty();
        }
        return hub.findAny(filter::accept);
    }

    void subscribe(String symbol);

    void subscribeToAllSymbols(int fromDayId);

    void subscribeToAllSymbolsForWeek();

    List<CalendarActivity> getCalendarActivities(Predicate<CalendarActivity> filter);

    Optional<CalendarActivity> findAny(Predicate<CalendarActivity> filter);

    Collection<CustomCalendar> getCustomCalendars();

    void addActivityListener(Listener listener);

    void removeActivityListener(Listener listener);

    void addCalendarListener(Listener listener);

    interface Listener {
        void onChanged();
    }

    abstract class Holder {

        /**
         * Returns null for a null context. Otherwise it checks KEY, locks on KEY and checks again,
         * so concurrent first calls create at most one hub per context.
         */
        public CalendarActivityHub getHub(ContextDescriptor cd) {
            if (cd == null) {
                return null;
            }

            if (KEY.getValue(cd) == null) {
                synchronized (KEY) {
                    if (KEY.getValue(cd) == null) {
                        // The key is bound to the context before the value is set.
                        cd.bind(KEY);
                        KEY.setValue(cd, createHub(cd));
                    }
                }
            }

            return KEY.getValue(cd);
        }

        protected abstract CalendarActivityHub createHub(ContextDescriptor cd);

    }

}
