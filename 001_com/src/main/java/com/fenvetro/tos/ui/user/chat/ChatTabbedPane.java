package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTabbedPane;

/**
 * Tabbed pane of a chat panel. It knows the activator whose chat rooms it shows as tabs.
 */
public class ChatTabbedPane extends CustomTabbedPane {

    private final ChatActivator<?> chatActivator;

    public ChatTabbedPane(ChatActivator<?> chatActivator) {
        this.chatActivator = chatActivator;
    }

    public ChatActivator<?> getChatActivator() {
        return chatActivator;
    }
}
