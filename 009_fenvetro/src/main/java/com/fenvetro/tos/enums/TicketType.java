package com.fenvetro.tos.enums;

/**
 * What a task management ticket, or a note added to it, is about: an account, an instrument
 * (e.g. an expiring contract) or anything else.
 */
public enum TicketType {
    GENERAL,
    ACCOUNT,
    INSTRUMENT
}
