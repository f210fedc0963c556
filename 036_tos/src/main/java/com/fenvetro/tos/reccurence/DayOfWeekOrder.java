/*
 * Position of a weekday within a month, first to fourth or last, each tied to an int where last is
 * -1.
 */
package com.fenvetro.tos.reccurence;

public enum DayOfWeekOrder {
    FIRST(1), SECOND(2), THIRD(3), FORTH(4), LAST(-1);

    private final int order;

    DayOfWeekOrder(final int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Linear search on that int, returning null for values without a constant, such as 0 or 5.
     */
    public static DayOfWeekOrder valueByOrder(final int order) {
        for (final DayOfWeekOrder dayOfWeekOrder : values()) {
            if (dayOfWeekOrder.order == order) {
                return dayOfWeekOrder;
            }
        }
        return null;
    }
}
