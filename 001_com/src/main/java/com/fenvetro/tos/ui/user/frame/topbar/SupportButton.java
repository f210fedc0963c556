/*
 * Top-bar Support button that opens the support frame through the action controller. Each press is
 * reported as a chat analytics event, and the button blinks while the chat notification agent
 * reports unread state.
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
import com.fenvetro.tos.ui.user.centrals.chat.ChatNotificationAgent;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;

class SupportButton extends BlinkerTopBarButtonPanel {

    private static final String TEXT = LocalizerHook.getString_u("userbase.frame.topbar.SupportButton.Support",
            "Support");

    public SupportButton(ContextDescriptor cd) {
        super(TEXT, IconFontCharacter.SUPPORT);
        // A new context is created for each action, carrying the controller's mouse event, so the
        // action runs in the local group against this cd.
        ActionController.install(button, (me, reason) ->
                new ActionContext(cd, ActionGroup.LOCAL, ChatActionItem.SHOW_SUPPORT_FRAME, null, null,
                        me));
        new PressButtonReporter(cd, AnalyticEvent.CHAT, "tos:main", "support", "open support window")
                .listen(button);
        ChatNotificationAgent agent = new ChatNotificationAgent(cd, Integer.MAX_VALUE);
        // The listener copies the unread state onto the blinking and returns it unchanged.
        agent.setListener(unreadState -> {
            setBlinking(unreadState);
            return unreadState;
        });
    }
}
