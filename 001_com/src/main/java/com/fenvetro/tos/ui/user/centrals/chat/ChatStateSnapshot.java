package com.fenvetro.tos.ui.user.centrals.chat;

import java.util.Collection;

public class ChatStateSnapshot {

	private final ChatCentral central;

	private Collection<ChatStateEntity> collection;

	public ChatStateSnapshot(ChatCentral central) {
		this.central = central;
	}

	/**
	 * The entities are fetched once and then cached, so later calls return the same collection.
	 * The result is null when no central is set.
	 */
	public Collection<ChatStateEntity> getChatStateEntities() {
		// TODO: check whether deep copy or shallow copy is needed
		if (central == null) {
			return null;
		} else if (collection == null) {
			collection = central.getChatStateEntities();
		}
		return collection;
	}
}
