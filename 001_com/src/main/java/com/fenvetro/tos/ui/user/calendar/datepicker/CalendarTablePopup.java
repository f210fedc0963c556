/*
 * Wraps an on-demand HeaderedCalendarTable in a panel, starting from a Calendar set to the given
 * instant in the given time zone. Range picks on the table's grid reach a DateSelectionListener as
 * a single Date. Callers move the highlighted range and the min/max bounds through the same grid.
 */
package com.fenvetro.tos.ui.user.calendar.datepicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.datepicker.GridCalendarTable;
import com.fenvetro.tos.ui.user.datepicker.HeaderedCalendarTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

public class CalendarTablePopup extends JPanel {

    private final HeaderedCalendarTable panel;

    public CalendarTablePopup(long time, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(time);

        panel = UIName.set(new HeaderedCalendarTable(calendar, HeaderedCalendarTable.HeaderedCalendarTableMode.ON_DEMAND), "CalendarTablePopup.1");
        init();
    }

    /**
     * Only the start of the picked range is passed on as a Date; the end calendar is ignored.
     */
    public void setDateSelectionListener(DateSelectionListener listener) {
        panel.getGCT().addRangeListener(new GridCalendarTable.RangeListener() {
            @Override
            public void takeNewRange(Calendar from, Calendar to) {
                Date date = from.getTime();
                listener.dateSelected(date);
            }
        });
    }

    /**
     * Both ends become calendars in the zone passed here, which can differ from the zone given to
     * the constructor.
     */
    public void setRange(TimeZone timeZone, long start, long end) {
        Calendar from = Calendar.getInstance(timeZone);
        from.setTime(new Date(start));
        Calendar to = Calendar.getInstance(timeZone);
        to.setTime(new Date(end));
        panel.getGCT().setRange(from, to);
    }

    /**
     * Both limits are set before updateCells, so the cells are redrawn once with the new pair of
     * bounds.
     */
    public void setTimeBounds(long minimumDate, long maximumDate) {
        panel.getGCT().setMinimumDate(minimumDate);
        panel.getGCT().setMaximumDate(maximumDate);
        panel.getGCT().updateCells();
    }

    private void init() {
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // Example: a preferred height of 160 is reported as 180, while 180 or more is returned
        // unchanged.
        if (size.height < 180) {
            // small tables get some extra height
            size = new Dimension(size.width, size.height + 20);
        }
        return size;
    }

    public interface DateSelectionListener {
        void dateSelected(Date date);
    }
}
