/*
 * Brings the chat window forward with its seminars tab selected. executeAction finds the main chat
 * activator for the action's context descriptor and asks it to activate the chat frame. The frame
 * is parented on the frame of the component that produced the mouse event, and the seminars tab
 * title chooses which tab to show.
 */
package com.fenvetro.tos.ui.user.chat.seminar.actions;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.chat.ChatActivator;
import com.fenvetro.tos.ui.user.chat.ClientChatTabbedPanel;

import java.awt.Component;

import org.jetbrains.annotations.NonNls;

/**
 * Action for activating seminars tab of chat window.
 */
public class OpenSeminarsTabActionItem extends AbstractActionItem {
    @NonNls public static final ActionKey OPEN_SEMINARS_TAB =
        new ActionKey("OPEN_SEMINARS_TAB", ActionGroup.LOCAL, 777);

    public OpenSeminarsTabActionItem() {
        super(OPEN_SEMINARS_DESC);
    }

    public void executeAction(ActionContext ctx) {
        ContextDescriptor cd = ctx.getContextDescriptor();
        ChatActivator<?> activator = ChatActivator.getMain(cd);
        // When no main activator exists for this context, the action does nothing. The mouse
        // event's source is cast to Component, so the context must carry a mouse event that came
        // from a component.
        if (activator != null)
            activator.activateChatFrame(Dialogs.frameForComponent((Component)ctx.getMouseEvent().getSource()),
                                ClientChatTabbedPanel.SEMINARS_TAB_TITLE);
    }

    public boolean isActionAvailable(ActionContext ctx) {
        return false;
    }

    // ========== Localization ==========

    public static final String OPEN_SEMINARS_DESC = LocalizerHook.getString_u(
        "userbase.chat.seminar.actions.OpenSeminarsTabActionItem.OpenSeminarsDesc", "Open Seminars Tab");
}
