/*
 * Opens the plain chat window as a detached frame titled with the localized "Chat" string and
 * filled with a ClientChatTabbedPanel created through the constructor reference.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class ClientChatActivator extends DetachedChatActivator<ClientChatTabbedPanel> {
    private static final String FRAME_TITLE = LocalizerHook.getString_u("userchat.chat.ClientChatActivator.FrameTitle",
            "Chat");

    public ClientChatActivator(ContextDescriptor cd) {
        super(cd, FRAME_TITLE, "CHAT FRAME", ClientChatTabbedPanel::new);
    }
}
