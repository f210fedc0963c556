/*
 * Defines the five fixed filter choices for the strategy timeline. Each pairs a numeric code and a
 * localized display name with the order statuses it accepts. The table panel compares the selected
 * mode by identity and keeps the orders whose status is in that mode's list.
 */
package com.fenvetro.tos.ui.user.ccroller.timeline;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.enumerable.FinalEnumerableSet64;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TimelineMode extends Enumerable<TimelineMode> {
    private static final long serialVersionUID = -6393790982960670717L;

    /**
     * These names are declared before the mode constants because static fields initialize in
     * textual order. If they were placed after, the constructors would receive null.
     */
    public static final String ALL_STR = LocalizerHook.getString_u("userbase.ccroller.timeline.TimelineMode.All", "All");
    public static final String FILLED_STR = LocalizerHook.getString_u("userbase.ccroller.timeline.TimelineMode.Filled1", "Filled");
    public static final String WORKING_STR = LocalizerHook.getString_u("userbase.ccroller.timeline.TimelineMode.Working1", "Working");
    public static final String CANCELED_STR = LocalizerHook.getString_u("userbase.ccroller.timeline.TimelineMode.Canceled1", "Canceled");
    public static final String REJECTED_STR = LocalizerHook.getString_u("userbase.ccroller.timeline.TimelineMode.Rejected1", "Rejected");

    private final List<OrderStatus> status;

    /**
     * ALL_ORDERS carries an empty list, and the table panel tests for this mode directly instead
     * of reading its statuses.
     */
    public static final TimelineMode ALL_ORDERS = new TimelineMode(1, ALL_STR, Collections.<OrderStatus>emptyList());
    public static final TimelineMode FILLED = new TimelineMode(2, FILLED_STR, Collections.singletonList(OrderStatus.FILLED));
    /**
     * Groups eight statuses, from WORKING through WAIT_STOP, under one filter.
     */
    public static final TimelineMode WORKING = new TimelineMode(3, WORKING_STR, Arrays.asList(
            OrderStatus.WORKING, OrderStatus.ACCEPTED, OrderStatus.QUEUED,
            OrderStatus.WAIT_TRG, OrderStatus.WAIT_REV, OrderStatus.PENDING, OrderStatus.WAIT_COND,
            OrderStatus.WAIT_STOP));
    public static final TimelineMode CANCELED = new TimelineMode(4, CANCELED_STR, Collections.singletonList(OrderStatus.CANCELED));
    public static final TimelineMode REJECTED = new TimelineMode(5, REJECTED_STR, Collections.singletonList(OrderStatus.REJECTED));
    /**
     * Initialized after all five constants, so each of them is already assigned when this line
     * runs.
     */
    public static final EnumerableSet<TimelineMode> VALUES = (EnumerableSet) new FinalEnumerableSet64(values(TimelineMode.class));

    private TimelineMode(int code, String name, List<OrderStatus> status) {
        super(code, name);
        this.status = status;
    }

    public List<OrderStatus> getStatus() {
        return status;
    }
}
