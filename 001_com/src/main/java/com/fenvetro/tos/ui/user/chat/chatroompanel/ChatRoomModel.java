/*
 * Presents one chat room to its panel. It wraps a ChatMessageAgent, which serves messages, users,
 * status, state and permission checks for one chat id, and a UsersChatAgent, which serves the user
 * entity list. It fans both agents' change callbacks out to the registered Listeners. Window
 * actions such as closing, disposing or showing as a tab or window go through the
 * ChatRoomActivator that the shared ChatActivator keeps for this chat id. Closing first builds an
 * optional warning, asks for confirmation only when one exists, and can cancel the support request
 * before the room is disposed.
 */
package com.fenvetro.tos.ui.user.chat.chatroompanel;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.analytics.reporters.ChatRoomActionReporter;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.UserActionItem;
import com.fenvetro.tos.ui.user.centrals.chat.ChatListener;
import com.fenvetro.tos.ui.user.centrals.chat.ChatMessageAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ChatUserEntity;
import com.fenvetro.tos.ui.user.centrals.chat.ChatUserListener;
import com.fenvetro.tos.ui.user.centrals.chat.RemoteAssistAgent;
import com.fenvetro.tos.ui.user.centrals.chat.UsersChatAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.chat.ChatActivator;
import com.fenvetro.tos.ui.user.chat.ChatRoomActivator;
import com.fenvetro.tos.ui.user.chat.ChatRoomPanel;
import com.fenvetro.tos.ui.user.chat.IncomingMessageArea;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.pad.CustomPadActionContextProvider;
import com.fenvetro.tos.ui.user.pad.HTMLBuilder;
import com.fenvetro.tos.ui.user.pad.actions.PadActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.prefs.PreferencesDialog;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanel;
import com.fenvetro.util.IntSet;
import com.fenvetro.util.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class ChatRoomModel {

	/**
	 * Shared by every message that is not from the news bot; see getAttributesProvider.
	 */
	private static final ChatRoomPanelAttributeProvider DEFAULT_ATTRIBUTE_PROVIDER = new ChatRoomPanelAttributeProvider();

	private static final ChatRoomPanelAttributeProvider RSS_NEWS_ATTRIBUTE_PROVIDER = new ChatRoomPanelRssNewsAttributeProvider();

	private static final int MAX_CHAT_NAME_LENGTH = 40;

	/**
	 * Context passed to every agent, action and property lookup made by this model.
	 */
	protected final ContextDescriptor cd;
	protected final ChatActivator<?> chatActivator;
	/**
	 * Notified in registration order; adding the same listener twice makes it receive each event
	 * twice.
	 */
	protected final List<Listener> listeners = new ArrayList<>();

	private final ChatMessageAgent chatMessageAgent;
	private final UsersChatAgent usersChatAgent;
	private final boolean isAdminModule;

	/**
	 * Order matters: chatActivator and the message agent must exist before isChatHistoryMode runs,
	 * because it resolves the activator through both. The factory methods are overridable and run
	 * during construction, so overrides must not rely on subclass fields, which are not yet
	 * initialized.
	 */
	public ChatRoomModel(ContextDescriptor cd, ChatActivator<?> chatActivator, int chatId) {
		this.chatActivator = chatActivator;
		this.cd = cd;
		chatMessageAgent = createChatMessageAgent(cd, chatId);
		// A history activator switches the agent to the HISTORY filter before any listener is
		// attached.
		if (isChatHistoryMode())
			chatMessageAgent.setChatFilter(ChatFilter.HISTORY);
		chatMessageAgent.setUserListener(this::chatUserChanged);
		chatMessageAgent.setListener(this::chatChanged);

		isAdminModule = CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI);

		usersChatAgent = createUsersChatAgent(chatId);
		usersChatAgent.applyAgentType();
		usersChatAgent.setListener(this::chatChanged);
	}

	/**
	 * Defaults to true when the system property is absent; otherwise Boolean.parseBoolean applies,
	 * so only a case-insensitive "true" enables it and a value such as "yes" disables it.
	 */
	public static boolean isAccelerated() {
		return Optional.ofNullable(System.getProperty("toschat.accelerate"))
			.map(Boolean::parseBoolean)
			.orElse(true);
	}

	@NotNull
	protected UsersChatAgent createUsersChatAgent(int chatId) {
		return new UsersChatAgent(cd, chatId);
	}

	public CustomPadActionContextProvider getCustomPadActionProvider() {
		return chatActivator.getCustomPadActionProvider();
	}

	public ChatUser getChatUser() {
		return chatMessageAgent.getChatUser(CurrentUserProperty.KEY.getUserId(cd));
	}

	public ChatUserDetails getChatUserDetails() {
		return getChatUserDetails(CurrentUserProperty.KEY.getUserId(cd));
	}

	public ChatUserDetails getChatUserDetails(int userId) {
		return chatMessageAgent.getChatUserDetails(userId);
	}

	/**
	 * Only acts when an activator exists. When asked to cancel and a state is known, the state is
	 * marked as closed by the representative (admin module) or the client, and CANCEL_REQUEST runs
	 * with it before the room is disposed.
	 */
	public void disposeChatRoom(boolean cancelSupportRequest) {
		if (getChatRoomActivator() != null) {
			if (cancelSupportRequest) {
				ChatState chatState = chatMessageAgent.getChatState();
				if (chatState != null) {
					String chatClosedBy = isAdminModule ? "REPRESENTATIVE" : "CLIENT";
					chatState.setChatClosedBy(chatClosedBy);
					ActionRegistry.executeAction(cd, ChatActionItem.CANCEL_REQUEST, chatState);
				}
			}
			getChatRoomActivator().disposeChatRoom();
		}
	}

	public ChatState getChatState() {
		return chatMessageAgent.getChatState();
	}

	public boolean checkModeratorStatus() {
		return chatMessageAgent.checkModeratorStatus();
	}

	public boolean isStaffUser() {
		return chatMessageAgent.isStaffUser();
	}

	public ChatUser getChatUser(int userId) {
		return chatMessageAgent.getChatUser(userId);
	}

	public void installMenuButtonAction(AbstractButton button) {
		// The context is built on each invocation, so the action sees the chat state at click time
		// rather than at install time, and this model is passed along with it.
		ActionController.install(button, (me, reason) -> new ActionContext(cd, null, ChatActionItem.MODERATED, chatMessageAgent.getChatState(), this, me));
	}

	public boolean isChatHistoryMode() {
		ChatRoomActivator cra = getChatRoomActivator();
		return cra != null && cra.isChatHistoryActivator();
	}

	@NotNull
	protected ChatMessageAgent createChatMessageAgent(ContextDescriptor cd, int chatId) {
		return new ChatMessageAgent(cd, chatId);
	}

	/**
	 * A chat id of -1 yields no activator, so every caller null-checks the result and does nothing
	 * for such a model.
	 */
	private ChatRoomActivator getChatRoomActivator() {
		if (chatMessageAgent.getChatId() == -1) return null;
		return chatActivator.getOrCreateChatRoomActivator(chatMessageAgent.getChatId());
	}

	public boolean isAdminModule() {
		return isAdminModule;
	}

	/**
	 * Returns null when no confirmation is needed, including whenever the SHOW check returns a
	 * non-null message. Otherwise the first matching case wins: exactly one running seminar names
	 * that seminar; several give their count (three seminars format as 3 and the chat name); then
	 * an active remote assistance session. The last case applies only to a non-admin user in a
	 * non-public chat that is not CLOSED.
	 */
	public String getCloseChatRoomWarning() {
		if (chatMessageAgent.checkChatPermission(ChatAccess.SHOW) == null) {
			// Fresh agents are built on every call, so the answer reflects the current seminar and
			// assistance state.
			SeminarAgent seminarAgent = new SeminarAgent(cd, chatMessageAgent.getChatId());
			List<SeminarInfo> runningSeminars = seminarAgent.getRunningSeminars();
			if (runningSeminars.size() == 1) {
				return String.format(ChatRoomPanel.SEMINAR_IS_CURRENTLY_RUNNING, runningSeminars.get(0).getSeminar().getName(), getChatName());
			} else if (runningSeminars.size() > 1) {
				return String.format(ChatRoomPanel.SEMINARS_IN_CHAT_ROOM, runningSeminars.size(), getChatName());
			} else {
				RemoteAssistAgent remoteAssistAgent = new RemoteAssistAgent(cd, chatMessageAgent.getChatId(), false);
				if (remoteAssistAgent.isAssisted()) {
					return String.format(ChatRoomPanel.REMOTE_ASSITANCE_SESSION, getChatName());
				} else {
					if (!isAdminModule
						&& !isPublicChatRoom()
						&& chatMessageAgent.getChatStatus() != ChatStatus.CLOSED)
						return ChatRoomPanel.CLOSE_CHAT_WARNING;
				}
			}
		}
		return null;
	}

	public boolean isPublicChatRoom() {
		ChatState chatState = getChatState();
		return chatState != null && chatState.isPublicChat();
	}

	public String getChatName() {
		ChatState chatState = getChatState();

		// A missing state gives an empty name; HTML tags are stripped before the 40-character
		// limit applies.
		String name = chatState != null ? HTMLBuilder.trimHTMLTags(chatState.getName()) : "";
		return Utilities.limitedString(name, MAX_CHAT_NAME_LENGTH);
	}

	public void updateChatName() {
		ChatRoomActivator chatRoomActivator = getChatRoomActivator();
		if (chatRoomActivator != null)
			chatRoomActivator.chatChanged();
	}

	public List<ChatMessage> getChatMessages() {
		return chatMessageAgent.getChatMessages();
	}

	public String checkChatPermission(ChatAccess access) {
		return chatMessageAgent.checkChatPermission(access);
	}

	public void userTyping(boolean staffMessage) {
		chatMessageAgent.userTyping(staffMessage);
	}

	public void showAsWindow() {
		if (getChatRoomActivator() != null)
			getChatRoomActivator().showChatRoomAsWindow(ChatRoomActivator.ActionKey.DO_NOTHING);
	}

	public void showAsTab() {
		if (getChatRoomActivator() != null)
			getChatRoomActivator().showChatRoomAsTab(ChatRoomActivator.ActionKey.DO_NOTHING);
	}

	/**
	 * Returns the TYPE permission message and sends nothing when access is refused; null means the
	 * message was sent.
	 */
	public String sendMessage(String text, boolean sendStaffMessage) {
		String checkResult = chatMessageAgent.checkChatPermission(ChatAccess.TYPE);
		if (checkResult != null)
			return checkResult;

		chatMessageAgent.sendMessage(text, sendStaffMessage ? ChatMessageStatus.STAFF_ONLY : ChatMessageStatus.REGULAR);
		return null;
	}

	public ChatStatus getChatStatus() {
		return chatMessageAgent.getChatStatus();
	}

	public Map<Integer, ChatUserDetails> getChatUsersDetails(IntSet chatUserIds) {
		return chatMessageAgent.getChatUsersDetails(chatUserIds);
	}

	/**
	 * Without a warning the room is disposed straight away. Otherwise the predicate receives
	 * ARE_YOU_SURE followed by the warning, and a false answer leaves the room open.
	 */
	public void close(Predicate<String> confirmation, boolean endChat) {
		if (getChatRoomActivator() != null) {
			String warning = getCloseChatRoomWarning();
			if (warning == null || confirmation.test(ChatRoomPanel.ARE_YOU_SURE + warning))
				disposeChatRoom(endChat);
		}
	}

	public int getChatId() {
		return chatMessageAgent.getChatId();
	}

	public boolean hasRemoteAssistant() {
		return true;
	}

	/**
	 * Used as the callback of both agents, so message and user-list changes reach listeners by the
	 * same path.
	 */
	public void chatChanged(int chatId) {
		listeners.forEach(listener -> listener.chatChanged(chatId));
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public ArrayEntityList<ChatUserEntity> getUserEntities() {
		return usersChatAgent.getUserEntities();
	}

	public void onTextChanged(String text) {

	}

	public void chatUserChanged(Collection<Integer> userIds) {
		listeners.forEach(listener -> listener.chatUserChanged(userIds));
	}

	public void createChatRoomActionReporter(ChatRoomPanel chatRoomPanel) {
		new ChatRoomActionReporter(cd).listen(chatRoomPanel);
	}

	public boolean hasRightButtons() {
		return true;
	}

	public ContextDescriptor getCd() {
		return cd;
	}

	public ContextDescriptor getInternalCd() {
		return cd;
	}

	private UserPassport getUserPassport() {
		return UserPassportProperty.lookup(cd);
	}

	public boolean isUserLookupAllowed() {
		return UserPassportProperty.lookup(cd).isAllowed(StaffPermission.LOOKUP_USERS);
	}

	public int getUserId() {
		return getUserPassport().getUserKey().getUserId();
	}

	public String getPlaceholder() {
		return null;
	}

	public boolean splitPanesEnabled() {
		return true;
	}

	public void installShowCurrentProfileAction(AbstractButton button) {
		ActionController.install(button, (me, reason) -> {
			ChatUser currentChatUser = getChatUser();
			return new ActionContext(cd, ActionGroup.LOCAL, ChatActionItem.VIEW_USER_PROFILE, currentChatUser, null, me);
		});
	}

	public void addProfilePreferencesListener(AbstractButton button) {
		button.addActionListener(e -> new PreferencesDialog(cd, SwingUtilities.getWindowAncestor(button), PreferencesPanel.MY_PROFILE_NAME));
	}

	public TosPlaceholderPanel.State getIncomingPlaceholderState() {
		return TosPlaceholderPanel.State.CONTENT;
	}

	/**
	 * Saves the whole incoming area, from offset 0 to the document length, through the pad SAVE
	 * action.
	 */
	public void export(IncomingMessageArea incomingArea) {
		ActionRegistry.executeAction(cd, PadActionItem.SAVE, incomingArea.prepareHTMLSelection(0, incomingArea.getDocument().getLength()), incomingArea);
	}

	/**
	 * Opens the clients view for the chat owner's id; does nothing when no state is loaded.
	 */
	public void viewClient() {
		ChatState chatState = getChatState();
		if (chatState != null) {
			ActionRegistry.executeAction(cd, UserActionItem.CLIENTS, UserKey.createById(chatState.getOwnerId()));
		}
	}

	/**
	 * Every method has an empty default, so implementers override only the events they need.
	 */
	public interface Listener extends ChatListener, ChatUserListener {
		@Override
		default void chatChanged(int chatId) {}

		@Override
		default void chatUserChanged(Collection<Integer> userIds) {}

		default void disableControls() {}
	}

	/**
	 * Chooses the news styling only for messages from the system user in the chat whose id equals
	 * the GLOBAL_NEWS ordinal. Both results are shared static instances.
	 */
	public static ChatRoomPanelAttributeProvider getAttributesProvider(ChatMessage message) {
		boolean isRssNewsBotMessage = message.getUserId() == UserKey.SYSTEM.getUserId() && message.getChatId() == ChatRoom.GLOBAL_NEWS.ordinal();
		return isRssNewsBotMessage ? RSS_NEWS_ATTRIBUTE_PROVIDER : DEFAULT_ATTRIBUTE_PROVIDER;
	}
}
