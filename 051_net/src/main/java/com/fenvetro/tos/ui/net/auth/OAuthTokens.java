/*
 * Holds an immutable snapshot of a refresh token, an access token and one expiration value for
 * each, shared through a context under KEY. OAuthTokenManager stores absolute epoch milliseconds
 * in the expiration fields.
 */
package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.pcontext.PropertyKey;

public class OAuthTokens {
    /**
     * Context property under which the latest snapshot is published.
     */
    public static final PropertyKey<OAuthTokens> KEY = new PropertyKey<OAuthTokens>();

    private final String refreshToken;
    private final long refreshExpirationInSeconds;
    private final String accessToken;
    private final long accessExpirationInSeconds;

    public OAuthTokens(String refreshToken, long refreshExpirationInSeconds,
                       String accessToken, long accessExpirationInSeconds)
    {
        this.refreshToken = refreshToken;
        this.refreshExpirationInSeconds = refreshExpirationInSeconds;
        this.accessToken = accessToken;
        this.accessExpirationInSeconds = accessExpirationInSeconds;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshExpirationInSeconds() {
        return refreshExpirationInSeconds;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpirationInSeconds() {
        return accessExpirationInSeconds;
    }
}
