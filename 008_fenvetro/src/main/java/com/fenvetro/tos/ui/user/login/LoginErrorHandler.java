/*
 * Holds callbacks for each kind of login failure. Three of them do nothing by default, and a
 * two-factor timeout falls back to the general two-factor error, so implementers override those
 * only when they need to react differently.
 */
package com.fenvetro.tos.ui.user.login;

public interface LoginErrorHandler {
    void onConnectionError();

    void onAuthenticationError();

    void onTwoFactorError();

    void onTwoFactorMandatoryError();

    void onLoginError(String message);

    void onConnectionError(String message);

    void onUserSegmentError(String message);

    default void onTwoFactorTimeout() { onTwoFactorError(); }

    void onTwoFactorDownError();

    default void onAllAccountsMigratedToSchwabError(String accessToken) {}

    default void onSchwabLoginRequiredError() {}

    default void onNoAssociatedTosUserError() {}
}
