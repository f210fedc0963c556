/*
 * Routes chat-room tab operations (add, remove, select, retitle, re-icon and queries) to a tabs
 * selection controller chosen per chat id. In this class every id maps to the one controller given
 * to the constructor, so all work happens on a single ChatTabbedPane. Subclasses may override
 * getTabsSelectionController to spread rooms over several panes. Bulk operations walk the pane's
 * tabs from last to first and act only on ChatRoomPanel components, skipping any other tabs. Its
 * own stateChanged does nothing; selection tracking lives in ChatTabsSelectionController.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.util.Utilities;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChatTabsController implements ChangeListener {
    /**
     * Limit passed to Utilities.limitedString by setRoomTabTitle; addRoomTab uses the panel's chat
     * name without applying it.
     */
    private static final int TITLE_MAX_LEN = 20;

    protected final ChatCentral cc;
    /**
     * The controller that getTabsSelectionController and getInactiveTabsSelectoinController return
     * for every call.
     */
    protected final ChatTabsSelectionController mainCtsc;

    public ChatTabsController(ContextDescriptor cd, ChatTabsSelectionController mainCtsc) {
        cc = ChatCentral.lookup(cd);
        this.mainCtsc = mainCtsc;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * Gets the tab icon from the room activator for this chat id, creating the activator if
     * needed, then adds the panel as a new tab titled with its chat name. setDividerLocation is
     * called only after the panel has been added to the pane.
     */
    public void addRoomTab(ChatRoomPanel chatRoomPanel) {
        ChatTabbedPane tabbedPane = getTabsSelectionController(chatRoomPanel.getChatId()).getTabsPane();
        String title = chatRoomPanel.getChatName();
        Icon icon = tabbedPane.getChatActivator().getOrCreateChatRoomActivator(chatRoomPanel.getChatId()).getIconForTab();
        tabbedPane.addTab(title, icon, chatRoomPanel);
        chatRoomPanel.setDividerLocation();
    }

    /**
     * Returns the removed panel, or null when no tab holds a room with this id.
     */
    public ChatRoomPanel removeRoomTab(int chatId) {
        return getTabsSelectionController(chatId).removeRoomTab(chatId);
    }

    /**
     * Disposes the rooms in the pane chosen for id 0, which here is the only pane.
     */
    public void removeRoomTabs(ContextDescriptor cd) {
        ChatCentral cc = ChatCentral.lookup(cd);
        ChatTabsSelectionController selectionController = getTabsSelectionController(0);
        removeRoomTabForController(cc, selectionController);
    }

    /**
     * Disposes each room through its activator. Walking from the last index down keeps the
     * remaining indices valid if disposing a room also removes its tab.
     */
    protected void removeRoomTabForController(ChatCentral cc, ChatTabsSelectionController selectionController) {
        ChatTabbedPane tabsPanel = selectionController.getTabsPane();
        for (int i = tabsPanel.getTabCount() - 1; i >= 0; i--) {
            Component component = tabsPanel.getComponentAt(i);
            if (component instanceof ChatRoomPanel) {
                tabsPanel.getChatActivator()
                        .getOrCreateChatRoomActivator(((ChatRoomPanel) component).getChatId())
                        .disposeChatRoom();
            }
        }
    }

    /**
     * Joins the non-null room warnings with newlines, last tab first, and returns null when no
     * room has one. For tabs A ("x"), B (none), C ("y") the result is "y\nx".
     */
    public String getCloseChatWarning() {
        String warning = null;
        ChatTabsSelectionController selectionController = getTabsSelectionController(0);
        ChatTabbedPane tabsPanel = selectionController.getTabsPane();
        for (int i = tabsPanel.getTabCount() - 1; i >= 0; i--) {
            Component component = tabsPanel.getComponentAt(i);
            if (component instanceof ChatRoomPanel) {
                String roomWarning = ((ChatRoomPanel) component).getCloseChatRoomWarning();
                if (roomWarning != null) {
                    warning = warning == null ? roomWarning : warning + "\n" + roomWarning;
                }
            }
        }
        return warning;
    }

    /**
     * Asks each room panel to cancel and dispose itself, in the same last-to-first order.
     */
    public void requestCancelAndDisposeChatRooms() {
        ChatTabsSelectionController selectionController = getTabsSelectionController(0);
        ChatTabbedPane tabsPanel = selectionController.getTabsPane();
        for (int i = tabsPanel.getTabCount() - 1; i >= 0; i--) {
            Component component = tabsPanel.getComponentAt(i);
            if (component instanceof ChatRoomPanel) {
                ((ChatRoomPanel) component).requestCancelAndDisposeChatRoom();
            }
        }
    }

    /**
     * True when some tab holds a ChatRoomPanel with this id.
     */
    public boolean containsRoomTab(int chatId) {
        return getTabsSelectionController(chatId).fetchChatRoom(chatId) != null;
    }

    /**
     * False when the selected tab is not a chat room, or when nothing is selected, since a null
     * selection fails the instanceof test.
     */
    public boolean isRoomTabSelected(int chatId) {
        Component component = getTabsSelectionController(chatId).getTabsPane().getSelectedComponent();
        return component instanceof ChatRoomPanel &&
                ((ChatRoomPanel) component).getChatId() == chatId;
    }

    /**
     * Does nothing when no tab holds this room. Selecting the panel fires the selection
     * controller's listener, which browses the room. After that, LISTEN or WATCH starts that
     * activity; any other key only selects.
     */
    public void selectRoomTab(int chatId, ChatRoomActivator.ActionKey actionKey) {
        ChatRoomPanel panel = getTabsSelectionController(chatId).fetchChatRoom(chatId);
        if (panel != null) {
            getTabsSelectionController(chatId).getTabsPane().setSelectedComponent(panel);
            switch (actionKey) {
                case LISTEN:
                    panel.listenToTheChat();
                    break;
                case WATCH:
                    panel.watchTheChat();
                    break;
            }
        }
    }

    /**
     * Selects the room without starting listening or watching.
     */
    public void selectRoomTab(int chatId) {
        selectRoomTab(chatId, ChatRoomActivator.ActionKey.DO_NOTHING);
    }

    /**
     * Ignored when the room has no tab. A longer title is cut by limitedString to TITLE_MAX_LEN.
     */
    public void setRoomTabTitle(int chatId, String title) {
        ChatRoomPanel panel = getTabsSelectionController(chatId).fetchChatRoom(chatId);
        if (panel != null) {
            JTabbedPane tabbedPane = getTabsSelectionController(chatId).getTabsPane();
            tabbedPane.setTitleAt(tabbedPane.indexOfComponent(panel), Utilities.limitedString(title, TITLE_MAX_LEN));
        }
    }

    /**
     * Ignored when the room has no tab; otherwise the icon is placed at the panel's current index.
     */
    public void setRoomTabIcon(int chatId, Icon icon) {
        ChatRoomPanel panel = getTabsSelectionController(chatId).fetchChatRoom(chatId);
        if (panel != null) {
            ChatTabbedPane tabbedPane = getTabsSelectionController(chatId).getTabsPane();
            tabbedPane.setIconAt(tabbedPane.indexOfComponent(panel), icon);
        }
    }

    /**
     * Returns 0 when the selected tab is not a chat room.
     */
    public int getSelectedChatRoomId() {
        return getSelectedChatRoomId(getTabsSelectionController(0));
    }

    /**
     * The chat id is ignored here; it is the hook a subclass can use to pick a pane per room.
     */
    protected ChatTabsSelectionController getTabsSelectionController(int chatId) {
        return mainCtsc;
    }

    protected ChatTabsSelectionController getInactiveTabsSelectoinController() {
        return mainCtsc;
    }

    /**
     * Returns 0 for a non-chat tab or for no selection.
     */
    private static int getSelectedChatRoomId(ChatTabsSelectionController ctsc) {
        Component c = ctsc.getTabsPane().getSelectedComponent();
        if (c instanceof ChatRoomPanel) {
            return ((ChatRoomPanel) c).getChatId();
        }
        return 0;
    }
}
