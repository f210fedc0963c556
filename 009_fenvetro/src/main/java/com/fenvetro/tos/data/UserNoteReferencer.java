package com.fenvetro.tos.data;

/**
 * Interface used to reference orders in notes
 */
public interface UserNoteReferencer extends UserNoteIdentifier {
    /**
     * Ticket and order a note points to; UserNote leaves both at zero when unset.
     */
    long getTicketId();
    long getOrderId();
}
