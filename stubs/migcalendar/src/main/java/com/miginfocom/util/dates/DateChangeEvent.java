// Stand-in for com.miginfocom.util.dates.DateChangeEvent of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.dates;

import java.util.EventObject;

/**
 * A change of a date area's range: type 2 the selected range, type 4 the visible range.
 */
public class DateChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /** Type of a change of the selected range. */
    public static final int SELECTED_CHANGED = 2;
    /** Type of a change of the visible range. */
    public static final int VISIBLE_CHANGED = 4;

    private final int type;
    private final ImmutableDateRange oldRange;
    private final ImmutableDateRange newRange;

    public DateChangeEvent(Object source, int type, ImmutableDateRange oldRange, ImmutableDateRange newRange) {
        super(source);
        this.type = type;
        this.oldRange = oldRange;
        this.newRange = newRange;
    }

    public int getType() {
        return type;
    }

    /**
     * The range after the change; null when a selection was cleared.
     */
    public ImmutableDateRange getNewRange() {
        return newRange;
    }

    @Override
    public String toString() {
        return "DateChangeEvent[type=" + type + ", " + oldRange + " -> " + newRange + "]";
    }
}
