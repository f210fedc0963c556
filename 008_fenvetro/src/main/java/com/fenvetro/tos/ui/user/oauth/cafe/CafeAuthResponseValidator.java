/*
 * Decides the outcome of an authorization redirect by comparing its query values with the state
 * the request was sent with. A URI that is not the redirect target gives null rather than a
 * result. Otherwise an error, a missing code or a state mismatch each gives a Failure, checked in
 * that order, and only a response passing all three gives a Success holding the code.
 */
package com.fenvetro.tos.ui.user.oauth.cafe;

import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.oauth.ValidationResult;

import java.net.URISyntaxException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Server response validator for scope CAFE Web-Client
 */
@NonNls
public class CafeAuthResponseValidator {
    /**
     * Used as error and description in the Failure values this class builds itself.
     */
    private static final String CODE = "Code";
    private static final String STATE = "State";
    private static final String NO_CODE = "No code";
    private static final String INVALID_STATE = "Invalid state";
    private final String state;

    public CafeAuthResponseValidator(@NotNull CodeChallenge codeChallenge) {
        this(codeChallenge.getState());
    }

    public CafeAuthResponseValidator(@NotNull String state) {
        this.state = state;
    }

    /**
     * Null means the URI is not the redirect and carries no verdict. Either an error or a
     * description alone is enough to fail, before the code is checked.
     */
    public @Nullable ValidationResult<Success, Failure> validate(@NotNull String uri) throws URISyntaxException {
        CafeAuthResponse response = CafeAuthResponse.parse(uri);
        if (!response.isRedirectUri()) {
            return null;
        }

        if (response.getError() != null || response.getErrorDescription() != null) {
            return ValidationResult.failure(new Failure(response.getError(), response.getErrorDescription()));
        } else if (response.getCode() == null || response.getCode().isEmpty()) {
            return ValidationResult.failure(new Failure(CODE, NO_CODE));
        } else if (!state.equals(response.getState())) {
            return ValidationResult.failure(new Failure(STATE, INVALID_STATE));
        }

        return ValidationResult.success(new Success(response.getCode()));
    }

    public static class Success {
        private final String code;

        Success(@NotNull String code) {
            this.code = code;
        }

        public @NotNull String getCode() {
            return code;
        }
    }

    public static class Failure {
        private final String error;
        private final String errorDescription;

        Failure(@Nullable String error, @Nullable String errorDescription) {
            // Absent values become "", so a response with only error_description gives error ""
            // and the getters never return null.
            this.error = error == null ? "" : error;
            this.errorDescription = errorDescription == null ? "" : errorDescription;
        }

        public @NotNull String getError() {
            return error;
        }

        public @NotNull String getErrorDescription() {
            return errorDescription;
        }
    }
}
