/*
 * Carries a ticket addressed to one user.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.Ticket;

public class TicketMessage extends UserMessageBase {
    private static final long serialVersionUID = 3984903124037194329L;

    protected final Ticket ticket;

    public TicketMessage(int userId, Ticket ticket) {
        super(userId);
        this.ticket = ticket;
    }

    public Ticket getTicket() {
        return ticket;
    }

    @Override
    public String toString() {
        return "TicketMSG(" + ticket + ")";
    }
}
