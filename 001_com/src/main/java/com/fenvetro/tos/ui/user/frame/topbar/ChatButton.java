/*
 * Top-bar chat button: pressing it hands ActionController a fresh ActionContext for the local
 * SHOW_CHAT_FRAME action, and a separate reporter records the press as a CHAT analytics event.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.PressButtonReporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;

class ChatButton extends BlinkerTopBarButtonPanel {

    private static final String TEXT = LocalizerHook.getString_u("userbase.frame.topbar.ChatButton.ChatRooms", "Chat Rooms");

    public ChatButton(final ContextDescriptor cd) {
        super(TEXT, IconFontCharacter.MESSAGE_DARK);
        // The factory builds a new context on each call; it ignores the reason argument and passes
        // null for the two arguments between the action item and the event.
        ActionController.install(button, (me, reason)
            -> new ActionContext(cd,
            ActionGroup.LOCAL,
            ChatActionItem.SHOW_CHAT_FRAME,
            null, null, me));
        PressButtonReporter pressReporter =
            new PressButtonReporter(cd, AnalyticEvent.CHAT, "tos:main", "chat", "open chat window");
        pressReporter.listen(button);
    }

}
