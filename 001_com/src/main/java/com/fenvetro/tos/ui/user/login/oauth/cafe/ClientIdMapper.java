/*
 * Picks the OAuth client id for a domain type. TDW_THINKORSWIM is checked first, then any guest
 * pass domain; every other domain gets the default tos client id.
 */
package com.fenvetro.tos.ui.user.login.oauth.cafe;

import com.fenvetro.suit.DomainType;
import com.fenvetro.tos.data.params.OAuthParameters;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public final class ClientIdMapper {
    private final OAuthParameters parameters;

    public ClientIdMapper(@NotNull OAuthParameters parameters) {
        this.parameters = parameters;
    }

    @NotNull
    public String get(@NotNull DomainType domainType) {
        if (DomainType.TDW_THINKORSWIM.equals(domainType)) {
            return parameters.getTdwClientId();
        }

        if (domainType.isGuestPass()) {
            return parameters.getGuestPassClientId();
        }

        return parameters.getTosClientId();
    }
}
