/*
 * Serializable value that holds an OAuth access token and a refresh token, each with its own
 * expiration, plus a two-factor eligibility flag. Every field is final and set once in the
 * constructor.
 */
package com.fenvetro.tos.auth.oauth.model;

import java.io.Serializable;

public class OAuthAuthenticationDetail implements Serializable {

    private static final long serialVersionUID = -8947341962204151484L;

    private final String accessToken;
    private final String refreshToken;
    private final long refreshExpiration;
    private final long accessExpiration;
    private final boolean twoFactorEligible;

    /**
     * Argument order differs from field order: the access token and its expiration come first,
     * then the refresh token and its expiration.
     */
    public OAuthAuthenticationDetail(String accessToken, long accessExpiration, String refreshToken, long refreshExpiration, boolean twoFactorEligible) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.accessExpiration = accessExpiration;
        this.refreshExpiration = refreshExpiration;
        this.twoFactorEligible = twoFactorEligible;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshExpiration() {
        return refreshExpiration;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpiration() {
        return accessExpiration;
    }

    public boolean isTwoFactorEligible() {
        return twoFactorEligible;
    }
}
