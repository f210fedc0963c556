/*
 * Immutable message reporting a drawings event. It holds the event type, an operation id, a parent
 * value and the set of changed item strings. The set is copied at construction and only handed out
 * read-only, so the message's contents stay fixed after it is built.
 */
package com.fenvetro.tos.messages.drawings;

import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.UserMessageBase;
import com.fenvetro.toschart.drawings.service.DrawingsEventType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DrawingsMessage extends UserMessageBase {

	private static final long serialVersionUID = -975893677111490609L;

	private final DrawingsEventType eventType;
	private final String operationId;
	private final String parent;
	private final Set<String> changedItems;

	public DrawingsMessage(final int userId, DrawingsEventType eventType, String operationId, String parent, Set<String> changedItems) {
		super(userId);
		this.eventType = eventType;
		this.operationId = operationId;
		this.parent = parent;
		// The HashSet copy detaches the message from the caller's set, so later changes by the
		// caller are not seen here. Passing null makes the HashSet constructor throw
		// NullPointerException.
		this.changedItems = new HashSet<>(changedItems);
	}

	public String getParent() {
		return parent;
	}

	public Set<String> getChangedItems() {
		// Callers get a read-only view; any attempt to add or remove throws
		// UnsupportedOperationException. The view reads straight from the internal copy, which
		// nothing in this class changes after construction.
		return Collections.unmodifiableSet(changedItems);
	}

	public DrawingsEventType getEventType() {
		return eventType;
	}

	public String getOperationId() {
		return operationId;
	}

	@Override
	public String toString() {
		return "DrawingsMessage{" +
				"userId=" + getUserId() +
				", eventType=" + eventType +
				", operationId='" + operationId + '\'' +
				", parent='" + parent + '\'' +
				", changedItems=" + changedItems +
				'}';
	}

	public MessageCategory getMessageCategoryCoordinate() {
		return MessageCategory.DRAWINGS_SYNCHRONIZATION;
	}
}
