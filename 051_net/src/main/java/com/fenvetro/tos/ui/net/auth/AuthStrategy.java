package com.fenvetro.tos.ui.net.auth;

import com.fenvetro.rmi.RMIException;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * Contains logic specific to one of the authentication mechanisms.
 */
public interface AuthStrategy {
    /**
     * Gives the strategy the context it works in. DefaultLoginController calls this from its own
     * bind.
     */
    void bind(ContextDescriptor cd);

    /**
     * The strategy must send authentication request to server and return a valid
     * session token necessary to establish user session.
     */
    TOSSessionToken sendAuthRequest(Connection connection) throws RMIException, ConnectionException,
        InvalidCredentialsException, PollingException;

    /**
     * DefaultLoginController calls this variant and passes a null clientId when none is given. A
     * PollingException here means a second factor must be approved, and the caller then polls for
     * the token instead of failing.
     */
    TOSSessionToken sendAuthRequest(Connection connection, String clientId) throws RMIException, ConnectionException,
        InvalidCredentialsException, PollingException;

    /**
     * Called after session is established; verifies that the user name received from the server
     * and the user name (=login) provided by a user are equal.
     */
    void checkCurrentUser(Connection connection);

    /**
     * This method is called when user updates their credentials.
     * The passed object can only be of types defined by subclasses of this strategy.
     */
    void setCredentials(@NotNull Object credentials);

    /**
     * Gets saved user's login (name).
     * It's the account user logged in with.
     */
    String getLoginName();
}
