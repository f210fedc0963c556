package com.fenvetro.tos.auth.twofactor;

import com.fenvetro.security.auth.AuthException;

/**
 * An {@code AuthException} telling that the credentials were accepted and the login now waits for
 * the second factor's approval, which the client polls for.
 */
public class PollingException extends AuthException {
    private static final long serialVersionUID = 1L;

    private final String clientId;
    private final String refreshToken;
    private final long refreshExpiration;
    private final String pollToken;
    private final long pollTimeout;
    private final long pollPeriod;
    private final String oAuthBaseUrl;
    private final int userSegmentId;
    private final String phoneSignature;

    /**
     * @param refreshExpiration seconds the refresh token stays valid
     * @param pollTimeout       milliseconds the client polls before it gives up
     * @param pollPeriod        milliseconds between two polls
     * @param phoneSignature    the Base64 signature of the support phone number
     */
    public PollingException(String clientId, String refreshToken, long refreshExpiration, String pollToken,
                            long pollTimeout, long pollPeriod, String oAuthBaseUrl, int userSegmentId,
                            String phoneSignature) {
        super("Second factor approval is pending");
        this.clientId = clientId;
        this.refreshToken = refreshToken;
        this.refreshExpiration = refreshExpiration;
        this.pollToken = pollToken;
        this.pollTimeout = pollTimeout;
        this.pollPeriod = pollPeriod;
        this.oAuthBaseUrl = oAuthBaseUrl;
        this.userSegmentId = userSegmentId;
        this.phoneSignature = phoneSignature;
    }

    /**
     * The same poll as {@code other}, with another refresh token.
     */
    public PollingException(PollingException other, String refreshToken) {
        this(other.clientId, refreshToken, other.refreshExpiration, other.pollToken, other.pollTimeout,
            other.pollPeriod, other.oAuthBaseUrl, other.userSegmentId, other.phoneSignature);
    }

    public String getClientId() {
        return clientId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshExpiration() {
        return refreshExpiration;
    }

    public String getPollToken() {
        return pollToken;
    }

    public long getPollTimeout() {
        return pollTimeout;
    }

    public long getPollPeriod() {
        return pollPeriod;
    }

    public String getOAuthBaseUrl() {
        return oAuthBaseUrl;
    }

    public int getUserSegmentId() {
        return userSegmentId;
    }

    public String getPhoneSignature() {
        return phoneSignature;
    }
}
