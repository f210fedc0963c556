/*
 * Opens the support chat as a detached frame holding a ClientSupportPanel. When bound, it
 * registers itself in the context under SUPPORT_ACTIVATOR_KEY and subscribes to ChatCentral's
 * create-request notifications. Each notification drops the draft room tab, chat id -1, from the
 * panel. Its room activators are built with the extra true flag, and it supplies its own
 * close-confirmation text.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;

public class ClientSupportActivator extends DetachedChatActivator<ClientSupportPanel> {

    private static final String ARE_YOU_SURE = LocalizerHook.getString_u("userchat.chat.ClientSupportActivator.AreYouSure",
            "Are you sure you want to close support panel?\n");
    private static final String FRAME_TITLE = LocalizerHook.getString_u("userchat.chat.ClientSupportActivator.FrameTitle",
            "Support");

    public ClientSupportActivator(ContextDescriptor cd) {
        super(cd, FRAME_TITLE, "SUPPORT FRAME", ClientSupportPanel::new);
    }

    /**
     * The context is bound to the key before the key's value is set for that context; after both
     * steps, other code holding the same ContextDescriptor can reach this activator.
     */
    protected void bindChatActivator() {
        cd.bind(SUPPORT_ACTIVATOR_KEY);
        SUPPORT_ACTIVATOR_KEY.setValue(cd, this);

        // Each create-request notification runs removeSupportDraftChatROom, so the temporary tab
        // is gone once a real request exists.
        ChatCentral.lookup(cd).setCreateRequestListener(this::removeSupportDraftChatROom);
    }

    protected String getAreYouSureMessage() {
        return ARE_YOU_SURE;
    }

    /**
     * The trailing true is passed for every room this activator opens.
     */
    protected ChatRoomActivator createRoomActivator(int chatId) {
        return new ChatRoomActivator(cd, this, chatId, true);
    }

    /**
     * Removes the draft room tab (chat id -1) from the {@link ClientSupportPanel}.
     */
    private void removeSupportDraftChatROom() {
        getChatTabbedPanel().getChatTabsController().removeRoomTab(-1);
    }
}
