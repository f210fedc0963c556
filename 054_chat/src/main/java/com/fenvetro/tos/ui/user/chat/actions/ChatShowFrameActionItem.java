/*
 * Opens a chat frame for the activator that getChatActivator returns, the main one unless a
 * subclass overrides that hook. The mouse event's source, if there is one, is passed as the anchor
 * component. Data that is a String selects the frame overload that takes a string.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.ChatActivator;

import java.awt.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Shows chat frame
 */
public class ChatShowFrameActionItem extends ChatActionItem {

    private static final String SHOW_CHAT_WINDOW = LocalizerHook.getString_u(
        "userchat.chat.actions.ChatShowFrameActionItem.ShowChatWindow", "Show chat window");

    public ChatShowFrameActionItem() {
        this(SHOW_CHAT_WINDOW);
    }

    public ChatShowFrameActionItem(String actionText) {
        super(actionText);
    }

    /**
     * Override point for choosing which activator to open; a null result makes executeAction do
     * nothing.
     */
    @Nullable
    protected ChatActivator<?> getChatActivator(ContextDescriptor cd) {
        return ChatActivator.getMain(cd);
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        ChatActivator<?> activator = getChatActivator(ctx.getCd());
        if (activator == null) return;

        // Keyboard or programmatic invocations have no mouse event, so source is null in that
        // case.
        Component source = context.getMouseEvent() != null ? (Component) context.getMouseEvent().getSource() : null;
        // Any other data type, including null, falls back to the single-argument overload.
        if (context.getData() instanceof String) {
            ((ChatActivator) activator).activateChatFrame(source, (String) context.getData());
        } else {
            activator.activateChatFrame(source);
        }
    }

    /**
     * Returns true, so this action reports that it has no menu item.
     */
    public boolean hasNoMenuItem() {
        return true;
    }
}
