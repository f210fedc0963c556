/*
 * Part of the trading server stand-in (stubs/server): UserSessionAttributesService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.users.session.SessionAttribute;
import com.fenvetro.tos.users.session.UpdateSessionAttributesRequest;

import java.util.Map;

/**
 * Keeps the attributes that a client puts on its session, and drops those it removes; the user's
 * next login gets them back with its session token.
 */
public class UserSessionAttributesAnswers {
    private final TradingServerStandIn server;

    public UserSessionAttributesAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public void updateSessionAttributes(UpdateSessionAttributesRequest request) {
        Map<String, String> attributes = server.getUserState(server.getSessions().current().user).sessionAttributes;
        request.getAttributesToPut().forEach((attribute, value) -> attributes.put(attribute.name(), value));
        for (SessionAttribute attribute : request.getAttributesToRemove())
            attributes.remove(attribute.name());
    }
}
