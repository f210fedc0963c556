/*
 * Base for chat activators: it ties a chat panel of type T to a ContextDescriptor, stores itself
 * as the context's main activator while it is built, and looks up the main or support activator
 * from the context. It keeps one ChatRoomActivator per chat id and creates each one when it is
 * first requested. Subclasses supply frame activation and location. The base handles tab
 * selection, close confirmation, closing the panel when the detached-frame anchor turns false, and
 * copying layout preferences when a detached frame is restored at startup. Methods that
 * dereference chatPanel need a subclass to have set it.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pad.CustomPadActionContextProvider;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrameProperty;
import com.fenvetro.tos.ui.user.util.flashing.FrameIconFlashing;

import java.awt.Component;
import java.awt.Point;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.util.Strings;
import org.jetbrains.annotations.Nullable;

/**
 * Common base for chat activators.
 */
public abstract class ChatActivator<T extends ChatPanel> implements PropertyListener {
    /**
     * Public and non-final; bindChatActivator binds it per context and sets it to false.
     */
    public static PropertyKey<Boolean> STATISTICS_CHAT_TAB_SELECTION_KEY = new PropertyKey<>(Boolean.class);
    /**
     * Context slots for activators: bindChatActivator fills the main slot, and findByChatState
     * falls back to main when the support slot holds null.
     */
    protected static final PropertyKey<ChatActivator<?>> MAIN_ACTIVATOR_KEY = new PropertyKey<>();
    protected static final PropertyKey<ChatActivator<?>> SUPPORT_ACTIVATOR_KEY = new PropertyKey<>();

    private static final String ARE_YOU_SURE = LocalizerHook.getString_u(
        "userbase.chat.ChatActivator.AreYouSureYouWantToCloseChatPanel", "Are you sure you want to close chat panel?\n");

    protected final ContextDescriptor cd;

    protected T chatPanel;
    protected final Map<Integer, ChatRoomActivator> crActivators = new HashMap<>();
    @Nullable
    private final FrameIconFlashing iconFlashing;

    protected ChatActivator(ContextDescriptor cd) {
        this.cd = cd;
        // Binding must happen before getMain is called, so that getMain can return this and the
        // icon flashing object is created.
        bindChatActivator();
        // Only the activator stored as main gets icon flashing; an override of bindChatActivator
        // that does not store this as main leaves the field null.
        iconFlashing = getMain(cd) == this ? new FrameIconFlashing(1000) : null;
    }

    /**
     * Runs from the constructor, so an override runs before any subclass field initialisers.
     */
    protected void bindChatActivator() {
        cd.bind(MAIN_ACTIVATOR_KEY);
        cd.bind(STATISTICS_CHAT_TAB_SELECTION_KEY);
        MAIN_ACTIVATOR_KEY.setValue(cd, this);
        STATISTICS_CHAT_TAB_SELECTION_KEY.setValue(cd, false);
    }

    public static ChatActivator<?> getMain(ContextDescriptor cd) {
        return MAIN_ACTIVATOR_KEY.getValue(cd);
    }

    public static ChatActivator<?> getSupport(ContextDescriptor cd) {
        return SUPPORT_ACTIVATOR_KEY.getValue(cd);
    }

    /**
     * A support-chat state goes to the support activator when one exists; every other case,
     * including a missing support activator, goes to main.
     */
    public static ChatActivator<?> findByChatState(ChatState state, ContextDescriptor cd) {
        if (state.isSupportChat()) {
            ChatActivator<?> supportActivator = getSupport(cd);
            if (supportActivator != null) {
                return supportActivator;
            }
        }
        return getMain(cd);
    }

    public final void activateChatFrame() {
        activateChatFrame(null);
    }

    public abstract void activateChatFrame(@Nullable Component relativeTo);

    /**
     * Activates the chat window and selects tab with specified name.
     */
    public void activateChatFrame(Component relativeTo, String selectedTabTitle) {
        activateChatFrame(relativeTo);
        // Depends on activateChatFrame having left chatPanel non-null.
        chatPanel.setSelectedTab(selectedTabTitle);
    }

    public abstract Point getChatFrameLocation();

    protected void deactivateChatFrame() {
        chatPanel.getChatTabsController().removeRoomTabs(cd);
    }

    protected String getAreYouSureMessage() {
        return ARE_YOU_SURE;
    }

    protected boolean showCloseConfirmationIfNeeded() {
        String message = getAreYouSureMessage();
        // A non-empty warning from the tabs controller is appended to the question; the default
        // question ends in a newline, so the warning starts on its own line.
        String warning = chatPanel.getChatTabsController().getCloseChatWarning();
        if (Strings.isNotEmpty(warning)) {
            message += warning;
        }

        // Only an explicit Yes returns true and disposes the rooms; No or dismissing the dialog
        // keeps them.
        boolean shouldClose = Dialogs.showConfirm(chatPanel, message, Dialogs.WARNING_TITLE,
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        if (shouldClose) {
            chatPanel.getChatTabsController().requestCancelAndDisposeChatRooms();
        }
        return shouldClose;
    }

    protected void browseChatRoom() {
        int chat_id = chatPanel.getChatTabsController().getSelectedChatRoomId();
        // Zero or negative ids are skipped and nothing is browsed.
        if (chat_id > 0) {
            ChatCentral.lookup(cd).browseChatRoom(chat_id);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Compares the key by identity and acts only when the anchor value is false and a panel
        // exists.
        if (key == DetachedFrameProperty.DETACHED_FRAME_ANCHOR) {
            if (!DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd)) {
                if (chatPanel != null) {
                    chatPanel.closeOperationPerformed();
                }
            }
        }
    }

    public T getChatTabbedPanel() {
        return chatPanel;
    }

    @Nullable
    public ChatRoomActivator getChatRoomActivator(int chatId) {
        return crActivators.get(chatId);
    }

    public ChatRoomActivator getOrCreateChatRoomActivator(int chatId) {
        // Creates and stores the activator on the first request, so later calls with the same id
        // get the same instance.
        ChatRoomActivator cr_activator = crActivators.get(chatId);
        if (cr_activator == null) {
            crActivators.put(chatId, cr_activator = createRoomActivator(chatId));
        }
        return cr_activator;
    }

    protected ChatRoomActivator createRoomActivator(int chatId) {
        return new ChatRoomActivator(cd, this, chatId, false);
    }

    public Collection<ChatRoomActivator> getChatRoomActivators() {
        // Returns the map's live values view, so rooms added later appear in it.
        return crActivators.values();
    }

    /**
     * Default answers: not a history activator, and no custom pad action provider.
     */
    public boolean isChatHistoryActivator() {
        return false;
    }

    public CustomPadActionContextProvider getCustomPadActionProvider() {
        return null;
    }

    @Nullable
    public FrameIconFlashing getIconFlashing() {
        return iconFlashing;
    }

    @Nullable
    public static DetachedFrame getDetachedFrameOnStartup(String layout, ContextDescriptor cd, Preferences node) {
        DetachedChatActivator<?> chatActivator;
        if ("CHAT FRAME".equals(layout)) {
            chatActivator = (DetachedChatActivator<?>) ChatActivator.getMain(cd);
        } else if ("SUPPORT FRAME".equals(layout)) {
            chatActivator = (DetachedChatActivator<?>) ChatActivator.getSupport(cd);
        } else {
            return null;
        }
        // Activates the frame first, then takes the frame it shows.
        chatActivator.activateChatFrame(null);
        DetachedFrame frame = chatActivator.getFrame();
        LayoutPreferences tmp = new LayoutPreferences();
        // Copies the saved node into a temporary LayoutPreferences, then from that copy into the
        // sibling node named after the frame's layout name.
        Preferences.Util.copyNodeContent(node, tmp);
        Preferences.Util.copyNodeContent(tmp, node.parent().node(frame.getLayoutName()));
        return frame;
    }
}
