/*
 * Mutable set of ticket search criteria in which each field starts at a value meaning no
 * constraint: a time window of 0 to Long.MAX_VALUE, ticket id 0, and null for the rest.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.TicketPriority;
import com.fenvetro.tos.enums.TicketStatus;
import com.fenvetro.tos.enums.TicketType;

import java.io.Serializable;

public class TicketFilter implements Serializable {
	private static final long serialVersionUID = -701794876389781823L;

	private long start_time = 0;
	/**
	 * Long.MAX_VALUE leaves the window open-ended, and isEmpty treats exactly this value as unset.
	 */
	private long end_time = Long.MAX_VALUE;
	private TicketPriority priority = null;
	private String description = null;
	private long ticket_id = 0;
	private UserKey client = null;
	private UserKey owner = null;
	private TicketType type = null;
	private TicketStatus status = null;

	/**
	 * True only while all nine criteria still hold their initial values, so setting the ticket id
	 * back to 0 or a field back to null counts as unset. The type is read through getType(), which
	 * returns the same field.
	 */
	public boolean isEmpty() {
		return start_time == 0 && end_time == Long.MAX_VALUE &&
				   priority == null && owner == null &&
				   getType() == null && description == null &&
				   status == null && ticket_id == 0 && client == null;
	}

	public TicketType getType() {
		return type;
	}

	public void setType(TicketType type) {
		this.type = type;
	}

	public TicketStatus getStatus() {
		return status;
	}

	public void setStatus(TicketStatus status) {
		this.status = status;
	}

	public long getStartTime() {
		return start_time;
	}

	public void setStartTime(long startTime) {
		start_time = startTime;
	}

	public long getEndTime() {
		return end_time;
	}

	public void setEndTime(long endTime) {
		end_time = endTime;
	}

	public TicketPriority getPriority() {
		return priority;
	}

	public void setPriority(TicketPriority priority) {
		this.priority = priority;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTicketId() {
		return ticket_id;
	}

	public void setTicketId(long ticket_id) {
		this.ticket_id = ticket_id;
	}

	public UserKey getClient() {
		return client;
	}

	public void setClient(UserKey client) {
		this.client = client;
	}

	public UserKey getOwner() {
		return owner;
	}

	public void setOwner(UserKey owner) {
		this.owner = owner;
	}
}
