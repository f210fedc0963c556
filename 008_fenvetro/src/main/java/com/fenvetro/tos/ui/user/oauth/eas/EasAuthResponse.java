/*
 * Holds one JSON token response as Gson fills it through the @SerializedName keys and exposes each
 * field through a read-only getter. A key missing from the JSON leaves its String field null and
 * its int field 0.
 */
package com.fenvetro.tos.ui.user.oauth.eas;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public class EasAuthResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("scope")
    private String scope;
    /**
     * Lifetime in seconds of the access token; if the key is absent it stays 0, and that 0 is
     * passed on as the expiry.
     */
    @SerializedName("expires_in")
    private int expiresInSecs;
    @SerializedName("refresh_token_expires_in")
    private int refreshTokenExpiresInSecs;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("error")
    private String error;

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getRefreshToken() {
        return refreshToken;
    }

    @Nullable
    public String getScope() {
        return scope;
    }

    public int getExpiresInSecs() {
        return expiresInSecs;
    }

    public int getRefreshTokenExpiresInSecs() {
        return refreshTokenExpiresInSecs;
    }

    @Nullable
    public String getTokenType() {
        return tokenType;
    }

    @Nullable
    public String getError() {
        return error;
    }
}
