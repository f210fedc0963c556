/*
 * Keeps a month-grid date picker and the shared RANGE property of a ContextDescriptor in step. A
 * selection in the table is turned into an ImmutableDateRange in the current time zone and
 * published as RANGE. RANGE changes made elsewhere are shown in the table, and a shared
 * EventController makes each direction skip its work while the other is running. The table's
 * selection granularity follows CalRangePanel.KEY, and its time zone follows UserProperties.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.datepicker.GridCalendarTable;
import com.fenvetro.tos.ui.user.datepicker.HeaderedCalendarTable;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.util.Timing;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JPanel;

public class CalDateNavigator {
    public static final PropertyKey<ImmutableDateRange> RANGE = new PropertyKey<>();
    public static final PropertyKey<DateRangeI> TODAY = new AlwaysFirePropertyKey<>(false);

    private final JPanel panel = UIName.set(new JPanel(new BorderLayout()), "CalDateNavigator.2");
    private final HeaderedCalendarTable headeredCalendarTable;
    private final ContextDescriptor cd;

    public CalDateNavigator(ContextDescriptor cd) {
        this.cd = cd;
        EventController ec = new EventController();
        headeredCalendarTable = UIName.set(new HeaderedCalendarTable(Calendar.getInstance(CalActivityListUtil.getCurrentTimeZone(cd))), "CalDateNavigator.1");
        // Table selection to RANGE: the time zone is read again on every change rather than taken
        // from construction, so a zone switch applies to later picks.
        headeredCalendarTable.getGCT().addRangeListener((from, to) -> {
            if (ec.busy())
                return;
            ec.enter();
            TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
            DateRange range = new DateRange(from.getTimeInMillis(), to.getTimeInMillis(), false, timeZone, Locale.US);
            ImmutableDateRange idr = new ImmutableDateRange(range);
            // Set between enter and leave so the RANGE listener below sees ec as busy and does not
            // push the same range back into the table.
            RANGE.setValue(cd, idr);
            ec.leave();
        });

        panel.add(CollapsiblePanel.wrap(cd, headeredCalendarTable), BorderLayout.CENTER);

        cd.addAndFireListener(CalRangePanel.KEY, key -> {
            CalRangePanel.Mode mode = CalRangePanel.KEY.getValue(cd);
            setSelectionBoundaryType(mode);
        });
        cd.addAndFireListener(RANGE, key -> {
            if (ec.busy())
                return;
            ec.enter();
            // showRange dereferences the value, and bind gives RANGE its first value.
            showRange(RANGE.getValue(cd));
            ec.leave();
        });
        // Only a non-null UserProperties value triggers a time zone refresh; a null value leaves
        // the table's zone as it was.
        cd.addListener(UserProperties.KEY, key -> {
            if (key.getValue(cd) != null) {
                TimeZone newTimeZone = CalActivityListUtil.getCurrentTimeZone(cd);
                headeredCalendarTable.updateTimeZone(newTimeZone);
            }
        });
    }

    /**
     * Registers both keys on cd and gives RANGE a starting value built from the current time in
     * the current zone; TODAY gets no value here.
     */
    public static void bind(ContextDescriptor cd) {
        cd.bind(RANGE);
        TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
        RANGE.setValue(cd, new ImmutableDateRange(System.currentTimeMillis(), timeZone, Locale.US));

        cd.bind(TODAY);
    }

    private void showRange(DateRangeI range) {
        headeredCalendarTable.setRange(range.getStart(), range.getEnd());
    }

    public JPanel getPanel() {
        return panel;
    }

    private void setSelectionBoundaryType(CalRangePanel.Mode mode) {
        GridCalendarTable.RangeMode boundaryType = convertModeToBoundaryType(mode);
        headeredCalendarTable.setMode(boundaryType);
    }

    /**
     * DAY and WEEK map one to one, while MONTH, LIST and any other mode map to MONTH, so LIST
     * shows a month grid.
     */
    static GridCalendarTable.RangeMode convertModeToBoundaryType(CalRangePanel.Mode mode) {
        switch (mode) {
        case DAY:
            return GridCalendarTable.RangeMode.DAY;
        case WEEK:
            return GridCalendarTable.RangeMode.WEEK;
        default:
            return GridCalendarTable.RangeMode.MONTH;
        }
    }

    public ActionListener createTodayButtonActionListener() {
        return e -> resetRange();
    }

    /**
     * Takes today's day bounds in the zone that is current at the time of the call.
     */
    public void resetRange() {
        TimeZone timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
        Timing.Day today = new Timing(timeZone).today();
        resetRange(timeZone, today);
    }

    /**
     * Publishes the given day to TODAY and moves the table to the month of the day's start; RANGE
     * is not set here. dayRange is resized before it is published.
     */
    public void resetRange(TimeZone timeZone, Timing.Day day) {
        DateRange dayRange = new DateRange(day.day_start, day.day_end, false, timeZone, Locale.US);
        dayRange.setSize(44, 1, 1000);
        TODAY.setValue(cd, dayRange);
        headeredCalendarTable.switchMonth(dayRange.getStart());
    }

}
