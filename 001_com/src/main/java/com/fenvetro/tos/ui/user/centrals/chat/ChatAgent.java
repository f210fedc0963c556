package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.users.session.SessionDeviceType;
import com.fenvetro.tos.util.TradingTime;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Observes one chat through ChatCentral. cc stays null until the central property fires, and until
 * then most calls return null, false, an empty result or a default, or do nothing.
 */
public abstract class ChatAgent implements PropertyListener {
	/**
	 * Constructs agent with the chat id.
	 * <p>
	 * This method can be invoked from any thread.
	 * 
	 * @param chat_id id of chat to observe.
	 */
	protected ChatAgent(ContextDescriptor cd, int chat_id) {
		this.cd = cd;
		this.chat_id = chat_id;
	}


	/**
	 * Sets the <tt>ChatListener</tt>.
	 * This method can be executed from any thread.
	 *
	 * @param listener the new <tt>ChatListener</tt>
	 */
	public void setListener(ChatListener listener) {
		chatListener = listener;
	}

	public void applyAgentType() {
		// Takes a snapshot of the current central's state and replays it for this agent's own
		// chat.
		ChatStateSnapshot snapshot = new ChatStateSnapshot(cc);
		processChat(snapshot, chat_id);
	}

	/**
	 * Sends a new message for this agent's chat.
	 * <p>
	 * This method can be invoked from any thread.
	 * 
	 * @see ChatMessage
	 * 
	 * @param html_message message's body.
	 * @param status message's status.
	 */
	public void sendMessage(String html_message, ChatMessageStatus status) {
		if (cc == null) {
			return; // nothing to be done :-(
		}

		cc.sendMessage(chat_id, html_message, status);
	}

	// ==================== property listener ====================

	/**
	 * Receives a notification about change of the context's properties.
	 * <p>
	 * This method can be invoked from any thread.
	 */
	public void propertyFired(PropertyKey<?> key) {
		// The old central is unregistered before the new one is looked up, so the agent is never
		// registered with two centrals. The lookup may return null.
		if (key == ChatCentral.KEY) {
			if (cc != null) {
				cc.unregisterAgent(this);
			}
			cc = ChatCentral.lookup(cd);
			if (cc != null) {
				cc.registerAgent(this);
			}
		} // else - skip it :-)
	}

	/**
	 * Once the first chat message is composed and User clicks
	 * (button, hyperlink, etc) a request to create a new chat will
	 * be sent.
	 * <p><b>Note:</b><br>- an invoker must validate 
	 * that the user logged in before proceeding with a request.
	 * <p> This method emloys owner_id/invitee_id pattern of chat
	 * assignment only.
	 * <p> This method can be invoked from any thread.
	 * 
	 * @param header chat header (short description of what's it all about).
	 * @param body chat message body.
	 * @param owner_id chat owner id
	 * @param invitee_id id of the user invited to chat
	 */
	public void createChat(String header, String body, int owner_id, int invitee_id, ChatChannel channel) {
		if (cc == null) {
			return; // nothing to be done :-(
		}

		int user_id = CurrentUserProperty.KEY.getUserId(cd);
		// The current user must be one of the two participants.
		if (user_id != owner_id && user_id != invitee_id) {
			throw new IllegalArgumentException("Cannot create: you should be ether owner or invitee");
		}

		ChatState chat_state = new ChatState(header, owner_id, invitee_id, channel, ChatStatus.OPEN);
		chat_state.setDeviceType(SessionDeviceType.DESKTOP);
		ChatMessage chat_message = createFirstChatMessage(user_id, cc.getUserNickname(), body, SessionDeviceType.DESKTOP);

		// send request to create a new chat
		cc.createChat(chat_state, chat_message);
	}

	public static final String NOT_INITIALIZED = LocalizerHook.getString_u("userbase.centrals.chat.ChatAgent.NotInitialized", "Not initialized.");

	protected final ContextDescriptor cd;
	protected final int chat_id;

	protected ChatCentral cc;
	private ChatListener chatListener;
	protected ChatUserListener userListener;

	/**
	 * Prepares a new ChatState for chat with specific message, and sends it to
	 * the server
	 * @param header Chat header, may just say it's support chat with particular support team member
	 * @param owner_id Id of the given chat owner.
	 */
	public void createRemoteAssistanceChat(String header, int owner_id, RequestListener<Request> rl) {
		if (cc == null) {
			return; // nothing to be done :-(
		}

		final int user_id = CurrentUserProperty.KEY.getUserId(cd);

		// In an assisted support chat the current user is the invitee.
		ChatState chat_state = new ChatState(header, owner_id, user_id, ChatChannel.SUPPORT, ChatStatus.ASSISTED);
		chat_state.setDeviceType(SessionDeviceType.DESKTOP);
		// Unlike createChat, the opening message has an empty body and is attributed to owner_id,
		// not to the current user.
		ChatMessage chat_message = createFirstChatMessage(owner_id, cc.getUserNickname(), "", SessionDeviceType.DESKTOP);

		// send request to create a new chat
		cc.createRemoteAssistanceChat(chat_state, chat_message, rl);
	}

	/**
	 * Typing times are kept apart for staff messages and regular ones.
	 */
	public void userTyping(boolean staffMessage) {
		if (staffMessage) {
			lastTypingTimeStaffMessage = TradingTime.getMillis();
		} else {
			lastTypingTime = TradingTime.getMillis();
		}
	}

	private static final long TYPING_DELAY = 1000;
	private long lastTypingTime;
	private long lastTypingTimeStaffMessage;

	/**
	 * Typing counts as active for 1000 ms after the last userTyping call. For example, a call at
	 * t=5000 reports true until t=5999.
	 */
	public boolean isUserTyping(boolean staffMessage) {
		if(staffMessage) {
			return TradingTime.getMillis() - lastTypingTimeStaffMessage < TYPING_DELAY;
		}
		return TradingTime.getMillis() - lastTypingTime < TYPING_DELAY;
	}

	// ==================== data service ====================

	public ChatUser getChatUser(int user_id) {
		if (cc == null) {
			return null; // nothing to be done :-(
		}

		return cc.getChatUser(chat_id, user_id);
	}

	public ChatUserDetails getChatUserDetails(int user_id) {
		if (cc == null) {
			return null; // nothing to be done :-(
		}

		return cc.getChatUserDetails(user_id);
	}

	public ChatState getChatState() {
		return getChatState(chat_id);
	}

	/**
	 * Accepts any chat id, not only this agent's.
	 */
	public ChatState getChatState(int chatId) {
		if (cc == null) {
			return null; // nothing to be done :-(
		}

		return cc.getChatState(chatId);
	}

	public List<ChatMessage> getChatMessages() {
		if (cc == null) {
			return Collections.emptyList(); // nothing to be done :-(
		}

		return cc.getChatMessages(chat_id);
	}

	public String checkChatPermission(ChatAccess access) {
		if (cc == null) {
			return NOT_INITIALIZED;
		}

		return cc.checkChatPermission(chat_id, access);
	}

	public boolean checkModeratorStatus() {
		if (cc == null) {
			return false;
		}

		return cc.checkModeratorStatus(chat_id);
	}

	/**
	 * Returns null both before initialization and when the central has no state for this chat.
	 */
	public ChatStatus getChatStatus() {
		if (cc == null) {
			return null;
		}
		ChatState state = cc.getChatState(chat_id);
		return state != null ? state.getStatus() : null;
	}

	public Map<Integer, ChatUserDetails> getChatUsersDetails(Collection<Integer> user_ids) {
		if (cc == null) {
			return Collections.emptyMap();
		}
		
		return cc.getChatUserDetails(user_ids);
	}


	/**
	 * Entities are filled before the listener is told, so the listener sees the updated data.
	 */
	void processChat(ChatStateSnapshot snapshot, int chat_id) {
		fillEntities(snapshot);
		if (chatListener != null) {
			chatListener.chatChanged(chat_id);
		}
	}

	/**
	 * As in processChat, entities are filled before the user listener is notified.
	 */
	void processChatUser(ChatStateSnapshot snapshot, Collection<Integer> chat_user_ids) {
		fillEntities(snapshot);
		if (userListener != null) {
			userListener.chatUserChanged(chat_user_ids);
		}
	}

	// ========== private methods ==========

	private static ChatMessage createFirstChatMessage(int userId, String nickname, String messageBody, SessionDeviceType deviceType) {
		return ChatMessage.Builder.newInstance()
				.setMessageTimestamp(TradingTime.getMillis())
				.setMessageStatus(ChatMessageStatus.REGULAR)
				.setUserId(userId)
				.setUserNickname(nickname)
				.setMessageBody(messageBody)
				.setIsOriginal(true)
				.setDeviceType(deviceType)
				.build();
	}

	public boolean isRoomListChatAgent() {
		return false;
	}

	/**
	 * Empty hook. Subclasses that keep entities override it.
	 */
	protected void fillEntities(ChatStateSnapshot snapshot) {}

	protected void processChatUserCounts(Map<Integer, Integer> usersCountByChatId) {}

	public int getChatId() {
		return chat_id;
	}

	/**
	 * Returns ChatFilter.DEFAULT until a central is available.
	 */
	public ChatFilter getChatFilter() {
		if (cc == null) {
			return ChatFilter.DEFAULT; // nothing to be done :-(
		}
		return cc.getChatFilter(chat_id);
	}

	public void setChatFilter(ChatFilter filter) {
		if (cc == null) {
			return; // nothing to be done :-(
		}
		cc.setChatFilter(chat_id, filter);
	}

	public boolean isHistoryRequestCompleted(ChatFilter chatFilter) {
		if (cc == null) {
			return false; // nothing to be done :-(
		}
		return cc.isHistoryRequestCompleted(chatFilter);
	}

	public boolean isStaffUser() {
		if (cc == null) {
			return false; // nothing to be done :-(
		}
		return cc.isStaffUser();
	}
}
