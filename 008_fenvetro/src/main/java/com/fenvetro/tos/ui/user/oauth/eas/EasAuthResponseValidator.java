/*
 * Turns the JSON body of a token response into OAuthTokens or a Failure. validate parses the text
 * into EasAuthResponse and runs its checks in a fixed order: server error, access token, refresh
 * token, scope, token type. It returns a failure for the first problem it finds. A Failure holds
 * either the server's own error text or one of the fixed messages below.
 */
package com.fenvetro.tos.ui.user.oauth.eas;

import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.user.oauth.ValidationResult;
import com.google.gson.Gson;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class EasAuthResponseValidator {
    private static final String EXPECTED_TOKEN_TYPE = "Bearer";
    private static final String NO_ACCESS_TOKEN = "No access token";
    private static final String NO_REFRESH_TOKEN = "No refresh token";
    private static final String NO_SCOPE = "No scope";
    private static final String INVALID_SCOPE = "Invalid scope";
    private static final String NO_TOKEN_TYPE = "No token type";
    private static final String INVALID_TOKEN_TYPE = "Invalid token type";

    private final Gson gson;
    /**
     * The scope the response must repeat exactly; it is fixed per validator instance.
     */
    private final String scope;

    public EasAuthResponseValidator(@NotNull String scope) {
        gson = new Gson();
        this.scope = scope;
    }

    @NotNull
    public ValidationResult<OAuthTokens, Failure> validate(@NotNull String json) {
        // Malformed JSON is not caught here, so Gson's exception goes to the caller.
        EasAuthResponse response = gson.fromJson(json, EasAuthResponse.class);

        // A server error wins even if tokens are also present in the same response.
        if (response.getError() != null) {
            return ValidationResult.failure(new Failure(response.getError()));
        }

        if (response.getAccessToken() == null || response.getAccessToken().isEmpty()) {
            return ValidationResult.failure(new Failure(NO_ACCESS_TOKEN));
        }

        if (response.getRefreshToken() == null || response.getRefreshToken().isEmpty()) {
            return ValidationResult.failure(new Failure(NO_REFRESH_TOKEN));
        }

        // A missing scope and a different scope are told apart. The comparison is exact and
        // case-sensitive, so "a b" does not match "b a".
        if (response.getScope() == null) {
            return ValidationResult.failure(new Failure(NO_SCOPE));
        }
        if (!response.getScope().equals(scope)) {
            return ValidationResult.failure(new Failure(INVALID_SCOPE));
        }

        if (response.getTokenType() == null) {
            return ValidationResult.failure(new Failure(NO_TOKEN_TYPE));
        }
        // Case-sensitive match, so a type of "bearer" is reported as invalid.
        if (!response.getTokenType().equals(EXPECTED_TOKEN_TYPE)) {
            return ValidationResult.failure(new Failure(INVALID_TOKEN_TYPE));
        }

        // OAuthTokens takes the refresh token and its expiry first, then the access token and its
        // expiry. Expiries missing from the JSON arrive as 0.
        return ValidationResult.success(new OAuthTokens(
                response.getRefreshToken(),
                response.getRefreshTokenExpiresInSecs(),
                response.getAccessToken(),
                response.getExpiresInSecs()
        ));
    }

    /**
     * Its constructor is package-private, so failures are only created by this validator.
     */
    public static class Failure {
        private final String error;

        Failure(@NotNull String error) {
            this.error = error;
        }

        @NotNull
        public String getError() {
            return error;
        }
    }
}
