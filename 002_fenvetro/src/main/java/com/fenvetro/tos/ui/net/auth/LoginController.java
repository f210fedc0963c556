package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.auth.schwabmigration.SchwabMigrationException;

import org.jetbrains.annotations.NotNull;

/**
 * The LoginController is entity, that helps user enter username and password before authentication attempt.
 */
public interface LoginController {

    /**
     * One key shared by all contexts; the controller is stored per descriptor.
     */
    PropertyKey<LoginController> KEY = new PropertyKey<>(LoginController.class);

    /**
     * Binds the key to the descriptor before storing this controller as its value for that
     * context.
     */
    default void bind(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

	/**
	 * Invoke to login with no predefined username.
	 * @throws ConnectionException when auth failed
	 * @throws SchwabMigrationException on a migration problem
	 */
    void authenticate() throws ConnectionException, SchwabMigrationException;

	/**
	 * Invoke to login with predefined username.
	 * @throws ConnectionException when auth failed
	 * @throws SchwabMigrationException on a migration problem
	 */
    void authenticate(String login) throws ConnectionException, SchwabMigrationException;

	/**
	 * Returns actual login name after authentication.
	 * @return login name after authentication
	 */
    String getLoginName();

    /**
     * Sets user credentials in case they are stored in some external manager
     */
    default void setCredentials(@NotNull Object credentials) {

    }

    /**
     * Called to notify login controller that the login process was canceled by a user.
     */
    default void loginCanceled() {

    }

    /**
     * Sets login result analytic reporter to the login controller.
     */
    default void setAnalyticReporter(LoginResultsListener loginResultsListener) {
    }

    /**
     * Reports the login activity time.
     */
    default void notifyLoginActivityTime(String operationName, ContextDescriptor cd, long loginRenderTime) {
    }

}
