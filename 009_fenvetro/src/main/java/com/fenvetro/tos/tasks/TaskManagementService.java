package com.fenvetro.tos.tasks;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Ticket;
import com.fenvetro.tos.data.TicketFilter;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.TicketPriority;
import com.fenvetro.tos.enums.TicketStatus;
import com.fenvetro.tos.enums.TicketType;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The TaskManagementService provides access to all Ticket routing and priority management.
 * There are additional support methods provided for tickets closed from outside the workflow.
 */
@RMIServiceInterface
public interface TaskManagementService {
    /**
     * Get list of tickets which are opened and which are assigned to the current user or
     * which are assigned to the role of the current user and not assigned to any other user.
     *
     * @return List of tickets.
     */
    List<Ticket> getAssigned() throws RemoteException;

    /**
     * Search tickets.
     */
    List<Ticket> lookup(TicketFilter filter, int limit) throws RemoteException;

    //// TICKET ACTIONS /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Assign ticket to the user or to role.
     *
     * @param ticket   id of ticket to be assigned
     * @param userTo   UserKey to assign, the type of UserKey must be NONE, ROLE_ID or USER_ID
     *
     */
    void route(long ticket, UserKey userTo) throws RemoteException;

    /**
     * Submit ticket.
     */
    Ticket submit(TicketType type, TicketPriority priority, String text, UserKey userFrom)
        throws RemoteException, UserNotFoundException;

    /**
     * Add note to the ticket.
     */
    Ticket addNote(long id, TicketType type, String text) throws RemoteException;

    /**
     * Update ticket status and priority.
     */
    void update(long id, TicketStatus status, TicketPriority priority) throws RemoteException;

    //// TRIGGERED TICKET CREATION AND RELOCATION BETWEEN WORKFLOWS /////////////////////////////////////////////////////
    // NOT TO BE EXPOSED BEYOND SERVER

    long createTicket(String ticketKey, TicketType type) throws RemoteException;

    /**
     * Creates ticket with given parameters with current date time and returns it's uniqueId.
     *
     * @param ticketKey
     *                 Ticket key could be uniqueId of account in case of account related ticket
     *                 or symbol of instrument in case of instrument related ticket
     * @param managerKey
     *                 UserKey for notes.
     * @param text
     *                 Text of the created note or null if no note should be created
     * @param ticketType
     *                 type of created ticket
     * @return returns uniqueId of newly created ticket or 0 if ticket was not created
     */
    long createTicket(long ticketKey, UserKey managerKey, String text,
        TicketType ticketType, TicketPriority priority) throws RemoteException, UserNotFoundException;

    /**
     *
     * @param contractInstr instrument which will expire
     * @return uniqueId of ticket
     */
    long createExpirationSuperTicket(Instrument contractInstr);

    /**
     * Insert new ticket into sent folder
     * @param id ticket id
     * @param text ticket text (note)
     * @param ticketType ticket type
     * @param priority ticket priority
     * @param wasNotOpened is assumed that ticket was not opened (i.e. is was in READY state)
     * @return long id
     */
    long createClosedTicket(long id, String text, TicketType ticketType, TicketPriority priority,
        boolean wasNotOpened) throws RemoteException;

    /**
     * Sits in the server-only section. The flag sits beside createClosedTicket's wasNotOpened,
     * whose javadoc ties it to the READY state.
     */
    void closeTicket(long ticketId, boolean wasReady) throws RemoteException;

    /**
     * Also in the server-only section, next to the calls that create and close tickets outside the
     * workflow.
     */
    Ticket getTicket(long ticketId) throws RemoteException;

}
