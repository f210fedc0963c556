/*
 * Turns ChatSupportHoursAgent configuration updates into a single nullable warning message and
 * notifies one Listener when that message changes. An inner listener is installed on the agent in
 * the constructor. On each update it takes the WARNING group message only when the agent says a
 * warning should be shown; otherwise it uses null. Blank text is normalized to null, and
 * setMessage fires modelChanged only on a real change. Agent errors are forwarded to the Listener,
 * whose default implementation logs them.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.chat.supporthours.globalmessages.ChatGlobalMessageGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatSupportHoursAgent;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Business logic layer for support chat warning message model.</p>
 */
public class SupportChatWarningModel {
    private static final Logging log = Logging.getLogging(SupportChatWarningModel.class);
    private final @NotNull ChatSupportHoursAgent agent;
    private @Nullable String message;
    private @Nullable Listener listener;

    public SupportChatWarningModel(@NotNull ContextDescriptor cd) {
        this(new ChatSupportHoursAgent(cd));
    }

    protected SupportChatWarningModel(@NotNull ChatSupportHoursAgent agent) {
        this.agent = agent;
        // The agent listener is installed at construction, so updates that arrive before
        // setListener still update the message. No notification is fired for them while the
        // listener is null.
        agent.setListener(new AgentListener());
    }

    public @Nullable String getMessage() {
        return message;
    }

    private void setMessage(@Nullable String message) {
        // Objects.equals treats two nulls as equal, so repeated identical updates, including
        // repeated absence of a message, fire nothing.
        if (Objects.equals(this.message, message)) {
            return;
        }
        this.message = message;
        fireModelChanged();
    }

    private static @Nullable String normalizeMessage(@Nullable String message) {
        // Null, empty and whitespace-only text all map to null, so getMessage returns either null
        // or non-blank text.
        if (StringUtils.isBlank(message)) {
            return null;
        }
        return message;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    protected void fireModelChanged() {
        if (listener != null) {
            listener.modelChanged();
        }
    }

    protected void fireErrorHappened(Throwable e) {
        if (listener != null) {
            listener.errorHappened(e);
        }
    }

    private class AgentListener implements ChatSupportHoursAgent.Listener {
        @Override
        public void configurationUpdated() {
            // When showWarningMessage is false, the message is cleared whatever text the agent
            // holds.
            String message = agent.showWarningMessage()
                    ? normalizeMessage(agent.getActualMessage(ChatGlobalMessageGroup.WARNING))
                    : null;
            setMessage(message);
        }

        @Override
        public void errorHappened(Throwable e) {
            fireErrorHappened(e);
        }
    }

    public interface Listener {
        void modelChanged();

        /**
         * Implementors only need modelChanged. Errors are logged unless this method is overridden.
         */
        default void errorHappened(Throwable e) {
            log.error(e.getMessage(), e);
        }
    }
}
