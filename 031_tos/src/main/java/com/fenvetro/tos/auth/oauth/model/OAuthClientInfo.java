package com.fenvetro.tos.auth.oauth.model;

/**
 * The OAuth client's credentials, sent as Basic authorization with each token grant.
 */
public class OAuthClientInfo {
    private final String clientId;
    private final String clientSecret;

    public OAuthClientInfo(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
