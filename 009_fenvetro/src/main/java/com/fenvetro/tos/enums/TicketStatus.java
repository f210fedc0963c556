package com.fenvetro.tos.enums;

/**
 * State of a task management ticket: open, or closed with or without success.
 */
public enum TicketStatus {
    OPEN,
    RESOLVED,
    FAILED;

    /**
     * The status of a ticket closed with the given outcome.
     */
    public static TicketStatus getClosedStatus(boolean success) {
        return success ? RESOLVED : FAILED;
    }
}
