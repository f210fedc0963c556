/*
 * Base class for the activities shown in the calendar. It wraps a domain event together with its
 * symbol, start, end, all-day flag and a category found through CalendarCategory.findByExternalKey
 * using the event status. Ordering, equality and hashing all use start, symbol, the category's
 * index in CATEGORIES and the summary. Subclasses implement accept for CalendarActivityVisitor and
 * may attach a Recurrence, which isOverlapping checks one occurrence at a time.
 */
package com.fenvetro.tos.ui.user.calendar.activities;

import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.util.CalActivityColumnUtil;
import com.fenvetro.tos.ui.user.calendar.views.CalendarActivityView;
import com.fenvetro.tos.util.TimeDef;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;

public abstract class CalendarActivity extends DefaultActivity {
    private static final long serialVersionUID = 1708562829322308497L;

    private final CalendarCategory calCategory;
    private final String symbol;
    protected final long start;
    protected final long end;
    protected final Object event;
    private final boolean allDay;

    protected CalendarActivity(final long time, final Object event, final Object eventStatus, final String symbol, final boolean allDay) {
        // Point-in-time variant: start equals end, in the server time zone.
        this(time, time, TimeDef.SERVER.getTimeZone(), event, eventStatus, symbol, allDay);
    }

    protected CalendarActivity(final long start, final long end, final TimeZone tz, final Object event, final Object eventStatus, final String symbol, final boolean allDay) {
        super(new ImmutableDateRange(start, end, false, tz, Locale.US), event);
        this.start = start;
        this.end = end;
        this.event = event;
        this.symbol = symbol;
        this.allDay = allDay;
        // The status must already be the external key of a registered category; otherwise
        // findByExternalKey throws and construction fails.
        this.calCategory = CalendarCategory.findByExternalKey(eventStatus);
        addCategoryID(this.calCategory, 0);
        // The summary is the symbol with its default namespace dropped, and it takes part in
        // compareTo and hashCode.
        setSummary(CalActivityColumnUtil.dropDefaultNamespace(symbol));
        setLastModified(start);
    }

    public Object getObject() {
        return event;
    }

    public CalendarCategory getCategory() {
        return calCategory;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isAllDay() {
        return allDay;
    }

    /**
     * Returns false for a null range. The span start..end is checked first, and without a
     * recurrence that span alone decides.
     */
    public boolean isOverlapping(DateRangeI range) {
        if (range == null || !isOverlapping(start, end, range))
            return false;
        final Recurrence rec = getRecurrence();
        if (rec == null)
            return true;
        // we need to check recurrence dates manually as range can be wider
        // e. bi-weekly events for calendar with 1 week range
        for (Object obj : rec.getDateRanges(getBaseDateRange(), range, true)) {
            DateRangeI r = (DateRangeI) obj;
            if (isOverlapping(r.getStartMillis(), r.getEndMillis(), range)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when base_range does not touch [start, end], and start otherwise, including for a
     * null range; callers such as CustomCalendarActivity treat values of 0 or less as no
     * occurrence.
     */
    public long getNextOccure(DateRangeI base_range) {
        if (base_range == null)
            return start;
        else if (base_range.getStartMillis() > end || base_range.getEndMillis() < start)
            return 0;
        return start;
    }

    public ActivityView createView(JComponent c, InteractionListener weights, ImmutableDateRange dateRange) {
        return new CalendarActivityView(c, this, weights, dateRange);
    }

    /**
     * Orders by start, then symbol, then category position in CATEGORIES, then summary. For equal
     * starts, "AAPL" sorts before "IBM". Throws IllegalArgumentException for any other type.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof CalendarActivity))
            throw new IllegalArgumentException("obj is not of type CalendarActivity");
        final CalendarActivity rObj = (CalendarActivity) obj;
        if (start < rObj.start)
            return -1;
        else if (start > rObj.start)
            return 1;
        int result;
        result = symbol.compareTo(rObj.symbol);
        if (result != 0)
            return result;
        result = Integer.compare(CalendarCategory.indexOf(this.calCategory), CalendarCategory.indexOf(rObj.calCategory));
        if (result != 0)
            return result;
        return getSummary().compareTo(rObj.getSummary());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CalendarActivity)) return false;
        // Equality follows compareTo, so two activities from different subclasses with the same
        // four keys are equal.
        return compareTo(obj) == 0;
    }

    @Override
    public int hashCode() {
        // Combines the same four keys that compareTo uses, so activities that are equal under
        // compareTo hash equally.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        result = 31 * result + CalendarCategory.indexOf(calCategory);
        result = 31 * result + (getSummary() != null ? getSummary().hashCode() : 0);
        return result;
    }

    /**
     * Bounds are inclusive, and a to of 0 or less means no end. For range [100,200], from 150 with
     * to 0 overlaps, and from 201 does not.
     */
    protected static boolean isOverlapping(long from, long to, DateRangeI range) {
        return (to <= 0 || to >= range.getStartMillis()) && from <= range.getEndMillis();
    }

    public abstract void accept(CalendarActivityVisitor visitor);
}
