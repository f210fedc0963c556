package com.fenvetro.tos.enums;

import java.util.EnumSet;
import java.util.Set;

/**
 * This enum is used to identify the kind of order.
 */
public enum OrderKind {

    NEW,

    /**
     * a cancellation order
     */
    CANCEL,

    REPLACE;

    /**
     * A cancel may see every status except FILLED and CANCELED.
     */
    private final static Set<OrderStatus> CANCEL_LEGAL_ORDER_STATUSES = EnumSet.allOf(OrderStatus.class);
    static {
        CANCEL_LEGAL_ORDER_STATUSES.remove(OrderStatus.FILLED);
        CANCEL_LEGAL_ORDER_STATUSES.remove(OrderStatus.CANCELED);
    }

    /**
     * NEW and REPLACE orders may see every status except CANCEL_SUCCESS.
     */
    private final static Set<OrderStatus> NORMAL_LEGAL_ORDER_STATUSES = EnumSet.allOf(OrderStatus.class);
    static {
        NORMAL_LEGAL_ORDER_STATUSES.remove(OrderStatus.CANCEL_SUCCESS);
    }

    /**
     * get known legal status
     */
    public Set<OrderStatus> getLegalOrderStatuses() {
        // Returns the shared mutable sets; callers must not modify them.
        return this == OrderKind.CANCEL ? CANCEL_LEGAL_ORDER_STATUSES : NORMAL_LEGAL_ORDER_STATUSES;
    }
}
