package com.fenvetro.suit;

/**
 * How the user signs in: the kind of OAuth sign-in, if any, and whether live or paper trading is
 * chosen.
 */
public final class LoginStyle {

    public enum OAuthType {
        /** Login and password. */
        NONE,
        /** OAuth sign-in of clients. */
        LMS,
        /** OAuth sign-in of staff. */
        WORKFORCE;

        public boolean isOAuth() {
            return this != NONE;
        }
    }

    public static final LoginStyle DEFAULT = new LoginStyle(OAuthType.NONE, true);
    public static final LoginStyle LMS = new LoginStyle(OAuthType.LMS, true);

    private final OAuthType oAuthType;
    private final boolean liveTrading;

    public LoginStyle(OAuthType oAuthType, boolean liveTrading) {
        this.oAuthType = oAuthType;
        this.liveTrading = liveTrading;
    }

    public OAuthType getOAuthType() {
        return oAuthType;
    }

    public boolean isOAuth() {
        return oAuthType.isOAuth();
    }

    public boolean isLiveTrading() {
        return liveTrading;
    }

    @Override
    public String toString() {
        return "LoginStyle{oAuthType=" + oAuthType + ", liveTrading=" + liveTrading + '}';
    }
}
