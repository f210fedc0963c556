/*
 * Part of the trading server stand-in (stubs/server): NotificationService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.messages.TextMessage;

import java.util.Collection;
import java.util.Collections;

/**
 * Answers the messages of the day: the data file holds none.
 */
public class NotificationAnswers {
    private final TradingServerStandIn server;

    public NotificationAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<TextMessage> getUserDayMessages() {
        return Collections.emptyList();
    }

    public Collection<TextMessage> getUserDayMessages(UserLanguage language) {
        return Collections.emptyList();
    }
}
