/*
 * Offers "Resume support request", which opens a dialog near the clicked component. If the user
 * picks New Request there, the dialog enters the request panel and disposes the chat room
 * activator that matches the current chat state.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.chat.ChatActivator;
import com.fenvetro.tos.ui.user.chat.ChatRoomActivator;
import com.fenvetro.tos.ui.user.chat.RequestPanelImpl;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Optional;

public class ChatResumeActionItem extends ChatActionItem {
    public static final String RESUME_SUPPORT_REQUEST =
            LocalizerHook.getString_u("userchat.chat.actions.ChatResumeActionItem.ResumeSupportRequest", "Resume support request");

    public ChatResumeActionItem() {
        super(RESUME_SUPPORT_REQUEST);
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        // Without a mouse event the component is null, and the dialog keeps its screen-centred
        // position.
        MouseEvent me = context.getMouseEvent();
        Component component = me != null ? me.getComponent() : null;
        new ResumeActionDialog(ctx).show(component);
    }

    /**
     * Always true for this item.
     */
    public boolean hasNoMenuItem() {
        return true;
    }

    /**
     * Ties the shared warning dialog to one chat context, which onNewChat needs to locate the room
     * to close.
     */
    private static class ResumeActionDialog extends ActionDialog {
        private final ChatContext ctx;

        public ResumeActionDialog(ChatContext ctx) {
            super(ctx.getState().getChannel(), ctx.getCd());
            this.ctx = ctx;
        }

        @Override
        public void onNewChat() {
            // The work is passed to Threads.invokeLater rather than run in the button callback,
            // which ActionDialog follows with dispose(). The request panel is entered before the
            // old room is disposed.
            Threads.invokeLater(() -> {
                RequestPanelImpl.enterRequestPanel(ctx.getCd(), null);
                getChatRoomActivator().ifPresent(ChatRoomActivator::disposeChatRoom);
            });
        }

        /**
         * A null lookup gives an empty Optional, so no room is disposed. Otherwise the activator
         * is asked for the room activator of this chat id.
         */
        private Optional<ChatRoomActivator> getChatRoomActivator() {
            ChatState state = ctx.getState();
            return Optional.ofNullable(ChatActivator.findByChatState(state, ctx.getCd()))
                    .map(a -> a.getOrCreateChatRoomActivator(state.getChatId()));
        }
    }
}
