/*
 * Immutable ticket record: each change such as closing, reassigning or replacing notes returns a
 * new Ticket built through the private all-fields constructor, and unchanged fields, including the
 * notes array, carry over to the copy. Descriptions and note texts pass through getRevisedText,
 * which rejects null and cuts text to 1000 characters. Note is a serializable nested value holding
 * an author key, a time in milliseconds, a type and a text.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.enums.TicketPriority;
import com.fenvetro.tos.enums.TicketStatus;
import com.fenvetro.tos.enums.TicketType;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Ticket with a description, status and attached notes.
 * All timestamps are in milliseconds since epoch (Java standard).
 */
public final class Ticket implements Serializable {
	private static final long serialVersionUID = 8587627050525728298L;

	public static final int ID_UNDEFINED = 0;

	private static final int MAX_DESCRIPTION_LENGTH = 1000;
	/**
	 * Shared zero-length array given to tickets created without notes; sharing it is harmless
	 * because no method writes into a notes array.
	 */
	private static final Note[] EMPTY_NOTES = new Note[0];

	public static class Note implements Serializable {

		private static final long serialVersionUID = 1230367182312767988L;

		private UserKey author_user_key;
		private long time;
		private TicketType type;
		private String text;

		/**
		 * Stores the Date as its millisecond value, so a null time fails with
		 * NullPointerException; text longer than 1000 characters is cut to its first 1000.
		 */
		public Note(UserKey author_user_key, Date time, TicketType type, String text) {
			this.author_user_key = UserKey.toUserKey(author_user_key);
			this.time = time.getTime();
			this.type = type;
			this.text = getRevisedText(text);
		}

		public UserKey getAuthorUserKey() {
			return author_user_key;
		}

		public long getTime() {
			return time;
		}

		public TicketType getType() {
			return type;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			return new Date(time) + " <" + author_user_key + ">:" + text;
		}
	}

	private final long ticket_id;
	private final long super_ticket_id;
	private final UserKey client_user_key;
	private final UserKey responsible_user_key;
	private final String description;
	private final TicketPriority priority;
	private final long open_time;
	private final long close_time;
	private final TicketType type;
	private final TicketStatus status;
	private final Note[] notes;

	public Ticket(long ticket_id, long super_ticket_id, UserKey responsible_user_key, UserKey client_user_key,
	              String description, TicketType type, TicketPriority priority)
	{
		// New tickets start OPEN, with open_time taken from TradingTime.getMillis(), close_time 0
		// and no notes.
		this(ticket_id, super_ticket_id, responsible_user_key, client_user_key, TicketStatus.OPEN, description, type, priority, TradingTime.getMillis(), 0, EMPTY_NOTES);
	}

	public Ticket(long ticket_id, long super_ticket_id, UserKey responsible_user_key, UserKey client_user_key,
	              TicketStatus status, String description, TicketType type, TicketPriority priority, long open_time, long close_time)
	{
		this(ticket_id, super_ticket_id, responsible_user_key, client_user_key, status, description, type, priority, open_time, close_time, EMPTY_NOTES);
	}

	private Ticket(long ticket_id, long super_ticket_id, UserKey responsible_user_key, UserKey client_user_key,
			TicketStatus status, String description, TicketType type, TicketPriority priority,
			long open_time, long close_time, Note[] notes)
	{
		this.ticket_id = ticket_id;
		this.super_ticket_id = super_ticket_id;
		this.responsible_user_key = UserKey.toUserKey(responsible_user_key);
		this.client_user_key = UserKey.toUserKey(client_user_key);
		this.status = status;
		this.description = getRevisedText(description);
		this.type = type;
		this.priority = priority;
		this.open_time = open_time;
		this.close_time = close_time;
		this.notes = notes;
	}

	public Ticket getTicketWithReplacedUsers(UserKey new_responsible_user_key, UserKey new_client_user_key) {
		return new Ticket(ticket_id, super_ticket_id, new_responsible_user_key, new_client_user_key, status, description, type, priority, open_time, close_time, notes);
	}

	public Ticket getClosed(boolean success) {
		// If the ticket already has the requested closed status, the same instance is returned and
		// its original close time is kept. Otherwise a copy gets the new status and the current
		// TradingTime as close time, even when the ticket was already closed with the other
		// outcome.
		TicketStatus new_status = TicketStatus.getClosedStatus(success);
		if (new_status == status)
			return this;
		return new Ticket(ticket_id, super_ticket_id, responsible_user_key, client_user_key, new_status, description, type, priority, open_time, TradingTime.getMillis(), notes);
	}

	public Ticket getAssigned(UserKey new_responsible_user_key) {
		return new Ticket(ticket_id, super_ticket_id, new_responsible_user_key, client_user_key, status, description, type, priority, open_time, close_time, notes);
	}

	public Ticket getTicketWithNotes(Collection new_notes) {
		// Every element must be a Note, or toArray fails with ArrayStoreException. An empty
		// collection gives a ticket with no notes, and the new array is independent of the passed
		// collection.
		return new Ticket(ticket_id, super_ticket_id, responsible_user_key, client_user_key, status, description, type, priority, open_time, close_time, (Note[])new_notes.toArray(new Note[new_notes.size()]));
	}

	public TicketType getType() {
		return type;
	}

	public TicketStatus getStatus() {
		return status;
	}

	public long getTicketId() {
		return ticket_id;
	}

	public long getSuperTicketId() {
		return super_ticket_id;
	}

	public UserKey getClientUserKey() {
		return client_user_key;
	}

	public UserKey getResponsibleUserKey() {
		return responsible_user_key;
	}

	public String getDescription() {
		return description;
	}

	public TicketPriority getPriority() {
		return priority;
	}

	public long getOpenTime() {
		return open_time;
	}

	public long getCloseTime() {
		return close_time;
	}

	public Note getNote(int index) {
		// Valid indexes run from 0 to getNotesCount() - 1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return notes[index];
	}

	public int getNotesCount() {
		return notes.length;
	}

	public boolean isOpen() {
		// Only the OPEN status counts as open; every other status returns false.
		return status == TicketStatus.OPEN;
	}

	@Override
	public String toString() {
		return "T#" + ticket_id + "[" + responsible_user_key + "(" + client_user_key + ") " + description + " [" + notes.length + "]]";
	}

	static String getRevisedText(String text) {
		// Null is rejected rather than stored, so getDescription and Note.getText never return
		// null. For example, a 1500-character string keeps only characters 0 to 999.
		if (text == null)
			throw new InvalidUsageException("Ticket/Note text should not be null");
		if (text.length() > MAX_DESCRIPTION_LENGTH)
			text = text.substring(0, MAX_DESCRIPTION_LENGTH);
		return text;
	}
}
