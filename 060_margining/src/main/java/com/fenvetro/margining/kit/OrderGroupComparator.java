package com.fenvetro.margining.kit;

import com.fenvetro.margining.MarginableOrder;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders working orders so that the members of a cancel group (orders that cancel each other when
 * one fills) stand next to each other. Orders outside any group (group id 0) each form their own
 * group.
 */
public class OrderGroupComparator implements Comparator<MarginableOrder>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final OrderGroupComparator INSTANCE = new OrderGroupComparator();

    @Override
    public int compare(MarginableOrder o1, MarginableOrder o2) {
        return Long.compare(o1.getCancelGroupId(), o2.getCancelGroupId());
    }

    /**
     * @return true if next does not belong to the group of previous.
     */
    public static boolean isNextGroup(MarginableOrder previous, MarginableOrder next) {
        return previous.getCancelGroupId() == 0 || previous.getCancelGroupId() != next.getCancelGroupId();
    }
}
