/*
 * Part of the trading server stand-in (stubs/server): CustomQuotes.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;

import java.util.Collection;
import java.util.Collections;

/**
 * Answers a user's custom quotes: a user of the data file has made none yet.
 */
public class CustomQuotesAnswers {
    private final TradingServerStandIn server;

    public CustomQuotesAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<CustomQuote.Descriptor> listCustomQuotesDescriptors(UserKey user) throws UserNotFoundException {
        server.findUser(user);
        return Collections.emptyList();
    }
}
