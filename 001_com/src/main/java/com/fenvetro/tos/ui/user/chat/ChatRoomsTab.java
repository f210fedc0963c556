package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.RoomListChatAgent;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The Chat Rooms tab: the on-air bar above the list of public chat rooms. Admins get the on-air
 * switch, other users the listen controls.
 */
public class ChatRoomsTab extends JPanel {

    public ChatRoomsTab(ContextDescriptor cd, boolean isAdmin) {
        super(new BorderLayout());
        add(UIName.set(new TosOnAirPanel(cd, isAdmin), "ChatRoomsTab.1"), BorderLayout.NORTH);
        add(UIName.set(new RoomListPanel(cd, RoomListChatAgent.Type.PUBLIC_ROOM_LIST), "ChatRoomsTab.2"), BorderLayout.CENTER);
    }
}
