/*
 * Supplies a calendar activity hub that uses the shared empty icon for every custom calendar. Its
 * holder builds one static instance on the first request and hands that same instance back for
 * every later context.
 */
package com.fenvetro.tos.ui.user.centrals.calendaractivity;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.util.CalendarConstants;

import javax.swing.Icon;

public class StubCalendarActivityHub extends AbstractCalendarActivityHub {

    private static StubCalendarActivityHub instance;
    public static final StubHubHolder HOLDER = new StubHubHolder();

    @Override
    protected Icon getCalendarIcon(CustomCalendar calendar) {
        return CalendarConstants.EMPTY_ICON;
    }

    protected StubCalendarActivityHub(ContextDescriptor cd) {
        super(cd);
    }

    public static class StubHubHolder extends CalendarActivityHub.Holder {
        private StubHubHolder() {
        }

        @Override
        protected synchronized CalendarActivityHub createHub(ContextDescriptor cd) {
            // The first context to ask builds the hub; later calls ignore their context and return
            // that instance.
            if (instance == null) {
                instance = new StubCalendarActivityHub(cd);
            }
            return instance;
        }
    }
}
