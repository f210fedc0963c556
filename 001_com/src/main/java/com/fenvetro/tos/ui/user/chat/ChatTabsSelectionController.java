/*
 * Tracks selection in one ChatTabbedPane. Selecting a chat room tab asks ChatCentral to browse
 * that room, while selecting any other tab records its index. Removing a room first moves the
 * selection elsewhere and then removes the tab, all between EventController enter and leave, so
 * stateChanged ignores the selection events this fires. The constructor registers the instance as
 * a change listener on the pane and seeds the remembered index from the current selection.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChatTabsSelectionController implements ChangeListener {

    /**
     * Index of the most recently selected non-chat tab. At construction it is whatever the pane
     * has selected, which can be -1 when nothing is selected.
     */
    private int lastNotChatSelectedTab;
    private final ChatCentral chatCentral;
    /**
     * Marks a removal in progress; stateChanged checks busy() to skip browsing during it.
     */
    private final EventController eventController = new EventController();
    private final ChatTabbedPane tabsPane;

    public ChatTabsSelectionController(ContextDescriptor cd, ChatTabbedPane tabsPane) {
        chatCentral = ChatCentral.lookup(cd);
        this.tabsPane = tabsPane;
        lastNotChatSelectedTab = tabsPane.getSelectedIndex();
        tabsPane.addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Events from other sources are ignored, and -1 means the selection was cleared.
        if (e.getSource() == tabsPane) {
            int newSelectedTab = tabsPane.getSelectedIndex();
            if (newSelectedTab == -1) {
                return;
            }
            Component c = tabsPane.getComponentAt(newSelectedTab);
            // Ignore selection changes made while a chat room tab is being removed.
            if (!eventController.busy()) {
                if (c instanceof ChatRoomPanel) {
                    chatCentral.browseChatRoom(((ChatRoomPanel) c).getChatId());
                } else {
                    // Remember this tab to return to it when leaving chat room.
                    lastNotChatSelectedTab = newSelectedTab;
                }
            }
        }
    }

    /**
     * Returns null and changes nothing when no tab holds this room. Selection is moved to a chosen
     * tab before removal, so the pane lands on that tab instead of whatever removeTabAt would
     * pick. The finally block ends the busy state even if removal throws.
     */
    public ChatRoomPanel removeRoomTab(int chatId) {
        ChatRoomPanel chatRoom = fetchChatRoom(chatId);
        if (chatRoom != null) {
            try {
                // Selection changes below must not trigger browsing of chat rooms.
                eventController.enter();
                selectOtherActiveTab(chatRoom);
                tabsPane.removeTabAt(tabsPane.indexOfComponent(chatRoom));
            } finally {
                eventController.leave();
            }
        }
        return chatRoom;
    }

    /**
     * For tabs [Home, Chat1, Chat2], removing Chat2 (the last tab) selects Chat1 at index 1. For
     * [Home, Chat1], removing Chat1 returns to lastNotChatSelectedTab. Removing any tab other than
     * the last selects the last tab.
     */
    private void selectOtherActiveTab(ChatRoomPanel chatRoom) {
        Component lastTab = getLastTab();
        if (chatRoom == lastTab) { // About to delete the last tab,
            if (previousTabIsChatRoom()) { // but the previous tab is another chatRoom
                // move selection to that chatRoom.
                tabsPane.setSelectedIndex(tabsPane.getTabCount() - 2);
            } else {
                // Move selection back to the last selected non-chat tab
                tabsPane.setSelectedIndex(lastNotChatSelectedTab);
            }
        } else {
            // select the last tab
            tabsPane.setSelectedIndex(tabsPane.getTabCount() - 1);
        }
    }

    /**
     * Requires at least two tabs before it reads the second-to-last one.
     */
    private boolean previousTabIsChatRoom() {
        return tabsPane.getTabCount() >= 2 &&
               tabsPane.getComponentAt(tabsPane.getTabCount() - 2) instanceof ChatRoomPanel;
    }

    /**
     * Assumes the pane is not empty; removeRoomTab calls it only after finding a room tab.
     */
    private Component getLastTab() {
        return tabsPane.getComponentAt(tabsPane.getTabCount() - 1);
    }

    /**
     * Linear scan that returns the first panel with this id, or null.
     */
    protected ChatRoomPanel fetchChatRoom(int chatId) {
        for (int i = 0; i < tabsPane.getTabCount(); i++) {
            Component c = tabsPane.getComponentAt(i);
            if (c instanceof ChatRoomPanel && chatId == ((ChatRoomPanel) c).getChatId()) {
                return (ChatRoomPanel) c;
            }
        }
        return null;
    }

    public ChatTabbedPane getTabsPane() {
        return tabsPane;
    }
}
