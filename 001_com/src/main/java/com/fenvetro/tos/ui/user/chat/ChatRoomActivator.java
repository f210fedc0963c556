package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ChatNotificationAgent;
import com.fenvetro.tos.ui.user.chat.chatroompanel.ChatRoomModel;
import com.fenvetro.tos.ui.user.chat.icons.TabIconCache;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.flashing.FlashingData;
import com.fenvetro.tos.ui.user.util.flashing.FrameIconFlashing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Opens, moves and closes the room panel of one chat of a chat activator. The room is shown as a
 * tab of the activator's chat panel or in a window of its own. While it is open, its tab icon and
 * the icon of the frame that shows it mark unread messages.
 */
public class ChatRoomActivator {

    /**
     * What to do in the room once it is shown.
     */
    public enum ActionKey {
        DO_NOTHING, LISTEN, WATCH
    }

    /**
     * Shown by tab (1) and by window (2) for {@link ChatRoomPanel#updateVisibilityTypeButtons}.
     */
    private static final int SHOWN_AS_TAB = 1;
    private static final int SHOWN_AS_WINDOW = 2;

    @NonNls
    private static final String CHAT_ROOM_LAYOUT = "CHAT ROOM";
    private static final int FRAME_ICON_SIZE = 16;

    /**
     * Used from the event thread only, as the cache requires.
     */
    private static final TabIconCache ICONS = new TabIconCache();

    private final ContextDescriptor cd;
    private final ChatActivator<?> chatActivator;
    private final int chatId;
    /**
     * Support rooms get the support panel and the support tab icons.
     */
    private final boolean support;

    @Nullable
    private ChatRoomPanel chatRoomPanel;
    @Nullable
    private ContextDescriptor roomCd;
    /**
     * The room's own window; null while the room is a tab or closed.
     */
    @Nullable
    private DetachedFrame roomFrame;
    private boolean chatRoomEntered;
    private boolean unread;

    public ChatRoomActivator(ContextDescriptor cd, ChatActivator<?> chatActivator, int chatId, boolean support) {
        this.cd = cd;
        this.chatActivator = chatActivator;
        this.chatId = chatId;
        this.support = support;
        new ChatNotificationAgent(cd, chatId).setListener(this::unreadStateChanged);
    }

    /**
     * Shows the room where it is: its window if it has one, otherwise a tab.
     */
    public void showChatRoom(ActionKey actionKey) {
        if (chatRoomPanel != null && roomFrame != null) {
            roomFrame.setVisible(true);
            roomFrame.setState(Frame.NORMAL);
            roomFrame.toFront();
            chatRoomEntered = true;
            runAction(actionKey);
        } else {
            showChatRoomAsTab(actionKey);
        }
    }

    public void showChatRoomAsTab(ActionKey actionKey) {
        ChatRoomPanel panel = getOrCreateChatRoomPanel();
        DetachedFrame oldFrame = getFrame();
        closeRoomFrame();

        chatActivator.activateChatFrame();
        ChatTabsController controller = chatActivator.getChatTabbedPanel().getChatTabsController();
        if (!controller.containsRoomTab(chatId)) {
            panel.updateVisibilityTypeButtons(SHOWN_AS_TAB);
            controller.addRoomTab(panel);
        }
        chatRoomEntered = true;
        controller.selectRoomTab(chatId, actionKey);
        updateFlashing(oldFrame);
        updateFlashing(getFrame());
    }

    public void showChatRoomAsWindow(ActionKey actionKey) {
        ChatRoomPanel panel = getOrCreateChatRoomPanel();
        if (roomFrame == null) {
            DetachedFrame oldFrame = getFrame();
            Component relativeTo = oldFrame;
            removeRoomTab();
            updateFlashing(oldFrame);

            DetachedFrame frame = UIName.set(new ChildFrame(new ContextDescriptor(DetachedFrame.createDetachedContext(cd))),
                "ChatRoomActivator.1");
            frame.setContent(panel);
            frame.setContentLayoutName(CHAT_ROOM_LAYOUT);
            frame.setTitleParameters(panel.getChatName(), false);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    disposeChatRoom();
                }

                @Override
                public void windowActivated(WindowEvent e) {
                    ChatCentral.lookup(cd).browseChatRoom(chatId);
                }
            });
            panel.updateVisibilityTypeButtons(SHOWN_AS_WINDOW);
            panel.updateDetachedContext(frame.getCd());
            roomFrame = frame;
            frame.pack();
            Dialogs.setLocationRelativeTo(frame, relativeTo);
        }
        showChatRoom(actionKey);
    }

    /**
     * Closes the room's tab or window and releases its context. The room can be opened again.
     */
    public void disposeChatRoom() {
        if (chatRoomPanel == null) {
            return;
        }
        DetachedFrame oldFrame = getFrame();
        closeRoomFrame();
        removeRoomTab();
        chatRoomPanel = null;
        if (roomCd != null) {
            roomCd.detachFromParent();
            roomCd = null;
        }
        updateFlashing(oldFrame);
    }

    /**
     * Shows the current chat name as the title of the room's tab or window.
     */
    public void chatChanged() {
        if (chatRoomPanel == null) {
            return;
        }
        if (roomFrame != null) {
            roomFrame.setTitleParameters(chatRoomPanel.getChatName(), false);
        } else if (chatActivator.getChatTabbedPanel() != null) {
            chatActivator.getChatTabbedPanel().getChatTabsController().setRoomTabTitle(chatId, chatRoomPanel.getChatName());
        }
    }

    /**
     * True once the room has been shown; closing it again does not reset this.
     */
    public boolean isChatRoomEntered() {
        return chatRoomEntered;
    }

    /**
     * True while the user is looking at the room: it is showing in the active window.
     */
    public boolean isChatRoomActive() {
        if (chatRoomPanel == null || !chatRoomPanel.isShowing()) {
            return false;
        }
        Window window = SwingUtilities.getWindowAncestor(chatRoomPanel);
        return window != null && window.isActive();
    }

    public boolean isChatHistoryActivator() {
        return chatActivator.isChatHistoryActivator();
    }

    /**
     * The icon for the room's tab: the unread badge while it has unread messages, and for support
     * rooms the support glyph with or without it.
     */
    @Nullable
    public Icon getIconForTab() {
        if (support) {
            return unread ? ICONS.getOpenSupportUnreadIcon() : ICONS.getOpenSupportIcon();
        }
        return unread ? ICONS.getUnreadIcon() : null;
    }

    /**
     * Returns false, so that the chat counts as read, when the room is active while messages come
     * in.
     */
    private boolean unreadStateChanged(boolean unread) {
        if (unread && isChatRoomActive()) {
            return false;
        }
        this.unread = unread;
        if (chatRoomPanel != null && roomFrame == null && chatActivator.getChatTabbedPanel() != null) {
            chatActivator.getChatTabbedPanel().getChatTabsController().setRoomTabIcon(chatId, getIconForTab());
        }
        updateFlashing(getFrame());
        return true;
    }

    private ChatRoomPanel getOrCreateChatRoomPanel() {
        if (chatRoomPanel == null) {
            roomCd = DetachedFrame.createDetachedContext(cd);
            ChatRoomModel model = new ChatRoomModel(roomCd, chatActivator, chatId);
            chatRoomPanel = UIName.set(support ? new SupportChatRoomPanel(model) : new ChatRoomPanel(model),
                "ChatRoomActivator.2");
            chatRoomPanel.setDividerLocation();
        }
        return chatRoomPanel;
    }

    private void runAction(ActionKey actionKey) {
        switch (actionKey) {
            case LISTEN:
                chatRoomPanel.listenToTheChat();
                break;
            case WATCH:
                chatRoomPanel.watchTheChat();
                break;
        }
    }

    private void removeRoomTab() {
        if (chatActivator.getChatTabbedPanel() != null) {
            chatActivator.getChatTabbedPanel().getChatTabsController().removeRoomTab(chatId);
        }
    }

    private void closeRoomFrame() {
        if (roomFrame != null) {
            DetachedFrame frame = roomFrame;
            roomFrame = null;
            frame.setVisible(false);
            frame.dispose();
        }
    }

    /**
     * The frame that shows the room, or null while it shows nowhere.
     */
    @Nullable
    private DetachedFrame getFrame() {
        if (roomFrame != null) {
            return roomFrame;
        }
        return chatRoomPanel == null ? null
            : (DetachedFrame) SwingUtilities.getAncestorOfClass(DetachedFrame.class, chatRoomPanel);
    }

    /**
     * Flashes the frame's icon while a room of this activator shown in it has unread messages and
     * the frame is not focused.
     */
    private void updateFlashing(@Nullable DetachedFrame frame) {
        FrameIconFlashing flashing = chatActivator.getIconFlashing();
        if (flashing == null || frame == null) {
            return;
        }
        boolean anyUnread = chatActivator.getChatRoomActivators().stream()
            .anyMatch(activator -> activator.unread && activator.getFrame() == frame);
        if (anyUnread) {
            flashing.startFlashing(frame, new FlashingData(createUnreadImage(), f -> !f.isFocused()));
        } else {
            flashing.stopFlashing(frame);
        }
    }

    private static BufferedImage createUnreadImage() {
        BufferedImage image = new BufferedImage(FRAME_ICON_SIZE, FRAME_ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
        Icon icon = ICONS.getUnreadIcon();
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, (FRAME_ICON_SIZE - icon.getIconWidth()) / 2, (FRAME_ICON_SIZE - icon.getIconHeight()) / 2);
        g.dispose();
        return image;
    }
}
