/*
 * Base message that records its creation time in milliseconds and supplies the hooks that decide
 * its delivery topics. By default a message has no category, so isBroadcastMessage is true.
 * Subclasses add their own topics through addMessageTopics, which MessageTopicsUtility calls.
 */
package com.fenvetro.tos.messages;

import java.io.Serializable;
import java.util.List;

public class MessageBase implements Serializable {
	private static final long serialVersionUID = -4458243320144913548L;

	protected final long messageTime;

	protected MessageBase() {
        this(System.currentTimeMillis());
	}

    protected MessageBase(long messageTime) {
        this.messageTime = messageTime;
    }

	///
	/// @return payload that actually should be sent out
	public Object getPayload() {
		// Subclasses may return another object to send. The default sends the message itself.
		return this;
	}

	///
	/// @return message time
	public long getMessageTime() {
        return messageTime;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return null;
    }

    public boolean isBroadcastMessage() {
        return getMessageCategoryCoordinate() == null;
    }

    public void addMessageTopics(List<String> topics) { }

	///
	/// Message deserialization factory
	public interface Deserializer {
		MessageBase deserializeMessage(String login, Object payload);
	}
}
