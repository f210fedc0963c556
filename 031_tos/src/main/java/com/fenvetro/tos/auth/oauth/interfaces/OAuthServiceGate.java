/*
 * Contract for getting OAuth tokens through client-credential, password, refresh, poll, step-up
 * and transmit-token requests; OAuthServiceGateV1 implements it.
 */
package com.fenvetro.tos.auth.oauth.interfaces;

import com.fenvetro.security.auth.Route;
import com.fenvetro.tos.auth.oauth.exception.OAuthException;
import com.fenvetro.tos.auth.oauth.model.OAuthClientInfo;
import com.fenvetro.tos.auth.oauth.model.OAuthTokenResponse;

public interface OAuthServiceGate {
    OAuthTokenResponse clientCredentialsGrant(OAuthClientInfo clientInfo, Route route) throws OAuthException;

    OAuthTokenResponse passwordCredentialsGrant(OAuthClientInfo clientInfo, String username, String password,
                                                Route route, boolean renewRefreshToken, boolean sendPush) throws OAuthException;

    OAuthTokenResponse refreshToken(OAuthClientInfo clientInfo, String refreshToken, Route route, String requestingUser, boolean renewRefreshToken, boolean sendPush) throws OAuthException;

    /**
     * Takes a bare client id rather than OAuthClientInfo, so OAuthServiceGateV1 sends no client
     * secret for this call.
     */
    OAuthTokenResponse pollCheck(String clientId, String refreshToken, String checkToken) throws OAuthException;

    /**
     * OAuthServiceGateV1 sends code as the second-factor token.
     */
    OAuthTokenResponse stepupToken(OAuthClientInfo clientInfo, String refreshToken, String code, Route route) throws OAuthException;

    /**
     * OAuthServiceGateV1 sends pin as the context data, the same slot placeholderToken fills.
     */
    OAuthTokenResponse registrationToken(OAuthClientInfo clientInfo, Route route, String accessToken, String pin) throws OAuthException;

    OAuthTokenResponse placeholderToken(OAuthClientInfo clientInfo, Route route, String accessToken, String contextData) throws OAuthException;
}
