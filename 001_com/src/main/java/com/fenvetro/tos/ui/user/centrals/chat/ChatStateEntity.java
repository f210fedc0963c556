/*
 * Pairs a chat's state with its owner's and invitee's user details and exposes display fields. Ids
 * come from the state itself. Login names and nicknames come from the details and are null when
 * those details are absent.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUserDetails;

import java.util.Objects;

public class ChatStateEntity {

	private final ChatState chatState;
	private final ChatUserDetails ownerDetails;
	private final ChatUserDetails inviteeDetails;

	/**
	 * chatState must be non-null, since every id accessor dereferences it; either details object
	 * may be null.
	 */
	public ChatStateEntity(ChatState chatState, ChatUserDetails ownerDetails, ChatUserDetails inviteeDetails) {
		this.chatState = chatState;
		this.ownerDetails = ownerDetails;
		this.inviteeDetails = inviteeDetails;
	}

	public int getChatId() {
		return chatState.getChatId();
	}

	public ChatState getChatState() {
		return chatState;
	}

	public int getOwnerId() {
		return chatState.getOwnerId();
	}

	public String getOwnerLoginName() {
		return ownerDetails == null ? null : ownerDetails.getLogin();
	}

	public String getOwnerNickname() {
		return ownerDetails == null ? null : ownerDetails.getNickname();
	}

	public int getInviteeId() {
		return chatState.getInviteeId();
	}

	public boolean isUnassigned() {
		return chatState.isUnassigned();
	}

	public String getInviteeNickname() {
		return inviteeDetails == null ? null : inviteeDetails.getNickname();
	}

	public String getChannel() {
		// Channel and history return display text, or null when the state has no channel or no
		// history.
		return chatState.getChannel() == null
				? null : chatState.getChannel().getDisplayName();
	}

	public String getHistory() {
		return chatState.getHistory() == null
				? null : chatState.getHistory().getDisplayString();
	}

	public boolean isPublicChat() {
		return chatState.isPublicChat();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Equality and the hash cover all three parts, so the same chat with refreshed user
		// details counts as a different entity.
		ChatStateEntity that = (ChatStateEntity)o;
		return Objects.equals(chatState, that.chatState) &&
				Objects.equals(ownerDetails, that.ownerDetails) &&
				Objects.equals(inviteeDetails, that.inviteeDetails);
	}

	@Override
	public int hashCode() {
		return Objects.hash(chatState, ownerDetails, inviteeDetails);
	}
}
