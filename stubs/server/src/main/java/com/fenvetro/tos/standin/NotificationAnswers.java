/*
 * Part of the trading server stand-in (stubs/server): NotificationService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.TextMessage;

import java.util.Collection;

/**
 * Answers the messages of the day: the text messages the server sent the user of the call today
 * (see {@link Messages}); the stand-in writes them in one language.
 */
public class NotificationAnswers {
    private final TradingServerStandIn server;

    public NotificationAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<TextMessage> getUserDayMessages() {
        return server.getMessages().getDayMessages(server.getSessions().current().user);
    }

    public Collection<TextMessage> getUserDayMessages(UserLanguage language) {
        return getUserDayMessages();
    }
}
