/*
 * Fixed status messages for rolling strategies, each flagged as belonging to the order-creation
 * phase or not. A static list holds the flagged ones in declaration order, which here means
 * INSTRUMENT, INSTRUMENT_LIST and QUOTE.
 */
package com.fenvetro.tos.orders.strategy.roller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Comment {
    INSTRUMENT("Rolling instrument is not available", true),
    INSTRUMENT_LIST("Instrument list is not available", true),
    QUOTE("Quote is not available", true),
    INELIGIBLE("Strategy is not eligible", false),
    NEW_STATUS("Invalid status change", false),
    PARTIAL_FILL("Partially filled", false),
    CURRENT_STATUS("Invalid strategy status", false),
    ROLLING("Rolling instrument", false),
    ;

    /**
     * Filled by the static block, which runs after every constant is constructed, so values() is
     * complete when it is read.
     */
    private static List<Comment> orderPhaseComments = new ArrayList<>();

    static {
        for (Comment comment: Comment.values()) {
            if (comment.isOrderCreationPhase()) {
                orderPhaseComments.add(comment);
            }
        }
        // Wrapped as unmodifiable, so callers of getOrderPhaseComments cannot alter the shared
        // list.
        orderPhaseComments = Collections.unmodifiableList(orderPhaseComments);
    }

    private final String string;
    private final boolean orderCreationPhase;

    public static List<Comment> getOrderPhaseComments() {
        return orderPhaseComments;
    }

    public boolean isOrderCreationPhase() {
        return orderCreationPhase;
    }

    public String getString() {
        return string;
    }

    /**
     * Appends a detail to the message. For example, QUOTE.getString("X") returns "Quote is not
     * available: X".
     */
    public String getString(String description) {
        return string + ": " + description;
    }

    Comment(String string, boolean orderCreationPhase) {
        this.string = string;
        this.orderCreationPhase = orderCreationPhase;
    }
}
