/*
 * Binds a ChatAgent for one chat to the chat central through the context's property listener, and
 * lets a user listener be set.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public class ChatMessageAgent extends ChatAgent {
	public ChatMessageAgent(ContextDescriptor cd, int chatId) {
		super(cd, chatId);
		
		cd.addAndFireListener(ChatCentral.KEY, this);
	}
	
	public void setUserListener(ChatUserListener userListener) {
		this.userListener = userListener;
	}
}
