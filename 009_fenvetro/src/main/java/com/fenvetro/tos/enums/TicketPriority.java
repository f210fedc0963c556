package com.fenvetro.tos.enums;

/**
 * Urgency of a task management ticket.
 */
public enum TicketPriority {
    LOW,
    NORMAL,
    HIGH
}
