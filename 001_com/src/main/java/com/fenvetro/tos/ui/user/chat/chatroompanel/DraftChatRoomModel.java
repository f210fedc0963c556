package com.fenvetro.tos.ui.user.chat.chatroompanel;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.chat.ChatMessageAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ChatUserEntity;
import com.fenvetro.tos.ui.user.chat.ChatActivator;
import com.fenvetro.tos.ui.user.chat.ChatRoomPanel;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.pad.CustomPadActionContextProvider;
import com.fenvetro.tos.ui.user.pad.HTMLBuilder;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Model for a support chat that does not exist yet. It holds only the current user and uses
 * CHAT_ID throughout. Sending the first message creates the real chat and detaches this draft's
 * cd.
 */
public class DraftChatRoomModel extends ChatRoomModel {

    public static final String UNTITLED_REQUEST = LocalizerHook.getString_u(
        "userbase.chat.chatroompanel.DraftChatRoomModel.UntitledRequest", "Untitled request");
    private static final String NEW_CHAT_PLACEHOLDER = LocalizerHook.getString_u(
        "userbase.chat.chatroompanel.DraftChatRoomModel.NewChatPlaceholder", "Enter your message to start the chat");
    private static final int MAX_CHAT_NAME_LENGTH = 50;

    /**
     * Shared id for the draft tab, its user, its details and its message agent.
     */
    public static final int CHAT_ID = -1;
    /**
     * Channels that findDefaultChannel prefers over any other opened channel.
     */
    private static final Set<ChatChannel> DEFAULT_CHANNELS = EnumSet.of(
        ChatChannel.GENERAL_SUPPORT,
        ChatChannel.TDA_GENERAL_SUPPORT,
        ChatChannel.TDW_GENERAL_SUPPORT,
        ChatChannel.SG_GENERAL_SUPPORT,
        ChatChannel.HK_GENERAL_SUPPORT,
        ChatChannel.INTL_GENERAL_SUPPORT
    );

    private final ChatState chatState;
    private final ChatUserEntity selfEntity;
    private final ChatUserDetails chatUserDetails;
    private final ContextDescriptor fakeCd;
    private final ChatUser chatUser;
    private final ArrayEntityList<ChatUserEntity> chatUserEntities;

    public DraftChatRoomModel(ContextDescriptor cd, ChatActivator<?> chatActivator, ChatChannel chatChannel) {
        super(cd, chatActivator, CHAT_ID);
        // These actions are hidden on cd because the draft lists only the current user.
        ActionRegistry.hideAction(cd, ChatActionItem.VIEW_USER_PROFILE);
        ActionRegistry.hideAction(cd, ChatActionItem.IGNORE_USER);
        ActionRegistry.hideAction(cd, ChatActionItem.IGNORE_ALL_USERS);
        ActionRegistry.hideAction(cd, ChatActionItem.IGNORE_NO_USERS);

        chatState = new ChatState("", getUserId(), 0, chatChannel, ChatStatus.OPEN);

        chatUserDetails = new ChatUserDetails(CHAT_ID, "", "", "");

        chatUser = new ChatUser(CHAT_ID, getUserId(), "", Collections.emptySet());
        selfEntity = new ChatUserEntity(chatUser, chatUserDetails, false);

        // getCd returns this separate context rather than cd. It needs ConfigurationPoint.KEY
        // bound and a container set before anything reads it.
        fakeCd = new ContextDescriptor(null, "ContextDescriptor for draft chat room");
        fakeCd.bind(ConfigurationPoint.KEY);
        ConfigurationPoint.KEY.setValue(fakeCd, new ConfigurableContainer(() -> "null"));

        chatUserEntities = new ArrayEntityList<>(Collections.singleton(selfEntity));

        // Fills the nickname now and refreshes it on every later UserProperties change.
        cd.addAndFireListener(UserProperties.KEY, key -> updateNickname());
    }

    @Override
    public ChatUser getChatUser() {
        return chatUser;
    }

    @Override
    public ChatState getChatState() {
        return chatState;
    }

    @Override
    public CustomPadActionContextProvider getCustomPadActionProvider() {
        return null;
    }

    @Override
    public ChatUserDetails getChatUserDetails() {
        return chatUserDetails;
    }

    @Override
    public boolean checkModeratorStatus() {
        return false;
    }

    @Override
    public boolean isStaffUser() {
        return false;
    }

    @Override
    public void installMenuButtonAction(AbstractButton button) {}

    @Override
    public boolean isChatHistoryMode() {
        return false;
    }

    @NotNull
    @Override
    protected ChatMessageAgent createChatMessageAgent(ContextDescriptor cd, int chatId) {
        // Ignores both arguments. The agent gets a fresh context and CHAT_ID.
        return new ChatMessageAgent(new ContextDescriptor(), CHAT_ID);
    }

    @Override
    public boolean isAdminModule() {
        return false;
    }

    @Override
    public boolean isPublicChatRoom() {
        return false;
    }

    @Override
    public String getChatName() {
        return chatState.getName();
    }

    @Override
    public List<ChatMessage> getChatMessages() {
        return Collections.emptyList();
    }

    @Override
    public String checkChatPermission(ChatAccess access) {
        // Only VIEW yields null. Every other access gets an empty string.
        return access == ChatAccess.VIEW ? null : "";
    }

    @Override
    public void showAsWindow() {}

    @Override
    public void showAsTab() {}

    /**
     * Controls are disabled before the chat is created, so the draft cannot send twice. The draft
     * always detaches afterwards and returns null.
     */
    @Override
    public String sendMessage(String text, boolean sendStaffMessage) {
        TosPlaceholderStatusKeyUtil.startAnimation(fakeCd);
        listeners.forEach(ChatRoomModel.Listener::disableControls);

        // Uses the real cd, not fakeCd, with chat id 0, the current title and the draft's channel.
        new ChatMessageAgent(cd, 0).createChat(chatState.getName(), text, getUserId(), 0, chatState.getChannel());

        cd.detachFromParent();

        return null;
    }

    @Override
    public ChatStatus getChatStatus() {
        return ChatStatus.OPEN;
    }

    @Override
    public int getChatId() {
        return CHAT_ID;
    }

    @Override
    public boolean hasRemoteAssistant() {
        return false;
    }

    @Override
    public ArrayEntityList<ChatUserEntity> getUserEntities() {
        return chatUserEntities;
    }

    @Override
    public void createChatRoomActionReporter(ChatRoomPanel chatRoomPanel) {}

    @Override
    public boolean hasRightButtons() {
        return false;
    }

    /**
     * Neither confirmation nor endChat is used. Closing only removes the tab and detaches.
     */
    @Override
    public void close(Predicate<String> confirmation, boolean endChat) {
        chatActivator.getChatTabbedPanel().getChatTabsController().removeRoomTab(CHAT_ID);
        cd.detachFromParent();
    }

    @NonNls
    @Override
    public ContextDescriptor getCd() {
        return fakeCd;
    }

    @Override
    public String getPlaceholder() {
        return NEW_CHAT_PLACEHOLDER;
    }

    @Override
    public boolean splitPanesEnabled() {
        return false;
    }

    @Override
    public TosPlaceholderPanel.State getIncomingPlaceholderState() {
        return TosPlaceholderPanel.State.PLACEHOLDER;
    }

    /**
     * Returns null for an empty set. Otherwise it returns the first element that is in
     * DEFAULT_CHANNELS, falling back to the first element. Both follow the set's iteration order.
     */
    public static ChatChannel findDefaultChannel(Set<ChatChannel> openedChannels) {
        if (openedChannels.isEmpty()) {
            return null;
        }

        return openedChannels.stream()
            .filter(DEFAULT_CHANNELS::contains)
            .findFirst()
            .orElseGet(() -> new ArrayList<>(openedChannels).get(0));
    }

    @NonNls
    @Override
    public void onTextChanged(String text) {
        String title = extractTitle(text);
        chatState.setName(title);
        // Listeners are told before the tab title is set from the new name.
        listeners.forEach((listener) -> listener.chatChanged(CHAT_ID));

        chatActivator.getChatTabbedPanel().getChatTabsController().setRoomTabTitle(CHAT_ID, chatState.getName());
    }

    @NotNull
    static String extractTitle(String text) {
        String title = text;
        if (StringUtils.isBlank(title)) {
            return UNTITLED_REQUEST;
        }
        title = title.replace("<html id=\"scratchpad\">", "<html>"); //"<html id=\"scratchpad\">" -> "<html>"
        // Without a "<br>" the whole string is kept. A leading "<br>" leaves an empty title, which
        // ends up as UNTITLED_REQUEST.
        title = title.split("<br>")[0];

        // Splitting drops the closing tag, so it is put back before the tags are trimmed.
        if (!title.endsWith("</html>")) {
            title += "</html>";
        }

        title = HTMLBuilder.trimHTMLTags(title);
        // Only these two entities are decoded.
        title = title.replaceAll("&amp;", "&");
        title = title.replaceAll("&lt;", "<");

        if (StringUtils.isBlank(title)) {
            return UNTITLED_REQUEST;
        }
        title = Utilities.limitedString(title, MAX_CHAT_NAME_LENGTH);

        return title;
    }

    private void updateNickname() {
        // Nothing is read until cd is connected.
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }

        String nickname = UserProperties.get(cd, NicknameUserProperty.NICKNAME);
        nickname = nickname == null ? "" : nickname;

        chatUser.setNickname(nickname);
        chatUserDetails.setNickname(nickname);
        listeners.forEach((listener) -> listener.chatChanged(CHAT_ID));

        // The list is set again to the same self entity after its nickname changed.
        chatUserEntities.setEntities(Collections.singleton(selfEntity));
    }
}
