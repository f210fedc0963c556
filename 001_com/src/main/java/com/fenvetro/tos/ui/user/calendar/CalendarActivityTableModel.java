/*
 * Table model for calendar activities that also carries the date range the table shows, supplied
 * at construction and replaceable later.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.miginfocom.util.dates.DateRangeI;

import java.util.Objects;

public final class CalendarActivityTableModel extends TosNodeTableModel<CalendarActivity> {

    private static final long serialVersionUID = -3033268706573703513L;

    private DateRangeI dateRange;

    public CalendarActivityTableModel(ContextDescriptor cd,
                                      EntityList<CalendarActivity> data,
                                      TosColumnList columnList,
                                      DateRangeI dateRange)
    {
        super(cd, data, columnList);
        this.dateRange = dateRange;
    }

    public void setDateRange(DateRangeI dateRange) {
        // Objects.equals makes null a valid range and treats two nulls as equal;
        // performDataChanged runs only when the range actually changes, so setting an equal range
        // triggers no refresh.
        if (!Objects.equals(this.dateRange, dateRange)) {
            this.dateRange = dateRange;
            performDataChanged(null);
        }
    }

    public DateRangeI getDateRange() {
        return dateRange;
    }
}
