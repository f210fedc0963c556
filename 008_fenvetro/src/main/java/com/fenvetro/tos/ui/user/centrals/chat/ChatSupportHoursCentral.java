package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.chat.supporthours.ChatSupportHours;
import com.fenvetro.tos.data.chat.supporthours.globalmessages.ChatGlobalMessageGroup;
import com.fenvetro.tos.data.chat.supporthours.globalmessages.ChatGlobalMessageKey;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Central for getting {@link ChatSupportHours} configuration
 */
public class ChatSupportHoursCentral extends BaseCentral<ChatSupportHoursAgent> implements PropertyListener, RequestListener<Request> {
    /**
     * Fetches the support hours configuration, refetching on connection and on cache change
     * messages, and passes each result to agents.
     */
    @NonNls
    private static final Logging log = Logging.getLogging(ChatSupportHoursCentral.class);
    static final PropertyKey<ChatSupportHoursCentral> KEY = new PropertyKey<>(ChatSupportHoursCentral.class, false);

    @Nullable
    private final UserLanguage language;
    @Nullable
    private ChatSupportHours configuration;
    @Nullable
    private Throwable lastRequestError;

    public ChatSupportHoursCentral(ContextDescriptor cd) {
        this(cd, null);
    }

    public ChatSupportHoursCentral(ContextDescriptor cd, @Nullable UserLanguage language) {
        super(cd, KEY);
        this.language = language;
        MessageAgent messageAgent = new MessageAgent(cd);
        // A message on this cache subscription triggers a fresh request.
        messageAgent.setCacheSubscription("ChatSupportHoursCache", message -> requestConfiguration());
        cd.addAndFireListener(ConnectionStatus.KEY, this);
    }

    @Override
    public void requestCompleted(Request request) {
        // Only support hours responses are handled. A failure clears the configuration so agents
        // fall back to their defaults.
        if (request.getMethod() == ChatDescriptor.GET_CHAT_SUPPORT_HOURS) {
            if (!request.checkError()) {
                configuration = request.getResult();
                lastRequestError = null;
                log.info(String.format("New configuration received: %s", configuration));
            } else {
                configuration = null;
                lastRequestError = request.getError();
                log.error("Error while receiving new chat support hours configuration", lastRequestError);
            }
            fireGetConfigurationResult();
        }
    }

    @Nullable
    public ChatSupportHours getConfiguration() {
        return configuration;
    }

    /**
     * Uses the value for the user's language and falls back to the default language's key when it
     * is missing. The language itself may be null.
     */
    String getActualMessage(ChatGlobalMessageGroup group) {
        if (getConfiguration() == null) {
            return null;
        }
        ChatGlobalMessageKey key = group.getValidKey(getLanguage());
        String value = getConfiguration().getValue(key);
        return value == null ? getConfiguration().getValue(group.getKeys().get(UserLanguage.DEFAULT_LANGUAGE)) : value;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Refetches every time the connection becomes connected.
        if (key == ConnectionStatus.KEY && ConnectionStatus.isConnected(cd)) {
            log.info("ConnectionStatus.KEY updated");
            requestConfiguration();
        }
    }

    @Override
    protected void resubscribeNow() {
        fireGetConfigurationResult();
    }

    @Nullable
    protected UserLanguage getLanguage() {
        return language;
    }

    /**
     * The configuration takes precedence; the error is fired only when no configuration is held.
     */
    private void fireGetConfigurationResult() {
        if (configuration != null) {
            fireConfigurationUpdate();
        } else if (lastRequestError != null) {
            fireError(lastRequestError);
        }
    }

    private void fireConfigurationUpdate() {
        agents.forEach(ChatSupportHoursAgent::configurationUpdated);
    }

    private void fireError(Throwable throwable) {
        agents.forEach(agent -> agent.errorHappened(throwable));
    }

    private void requestConfiguration() {
        new Request(this, cd, ChatDescriptor.GET_CHAT_SUPPORT_HOURS, getLanguage()).setListener(this).send();
    }
}
