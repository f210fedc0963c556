package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * Provider of all kind of login stats.
 */
public interface LoginResultsListener {

    /**
     * Every method is a no-op default, so this instance can be used wherever no reporter is
     * supplied.
     */
    LoginResultsListener DEFAULT = new LoginResultsListener() {};

    /**
     * Dummy handler of login cancelled.
     */
    default void notifyLoginCancelled() {

    }

    /**
     * Dummy handler of the login result.
     */
    default void notifyLoginResult(boolean loginResult) {

    }

    /**
     * Dummy handler, to provide if the two factor authentication is enabled.
     */
    default void notifyTwoFactorEnabled(boolean twoFactorEnabled) {

    }

    /**
     * Dummy handler, to provide result of the two factor authentication if it
     * is enabled.
     */
    default void notifyTwoFactorResult(boolean twoFactorResult) {

    }

    /**
     * Handler, that notify event time and its type.
     */
    default void notifyTimeTaken(String operationName, ContextDescriptor cd, long timeTaken) {

    }

}
