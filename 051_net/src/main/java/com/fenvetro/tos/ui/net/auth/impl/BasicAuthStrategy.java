/*
 * Logs in with a login name and a password held in a mutable buffer, sends them in one blocking
 * authentication request, and then empties that buffer. The strategy keeps no session state: bind
 * and checkCurrentUser do nothing, the client id overload ignores its argument, and setCredentials
 * only swaps the buffer that the next request reads.
 */
package com.fenvetro.tos.ui.net.auth.impl;

import com.fenvetro.rmi.RMIException;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.auth.MaskedString;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.auth.AuthStrategy;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class BasicAuthStrategy implements AuthStrategy {
    private final String login;
    /**
     * Held as a StringBuilder so its characters can be overwritten after use; null only when both
     * constructor arguments were null.
     */
    private volatile StringBuilder password;

    /**
     * Copies the password into a fresh buffer, so later clearing leaves the caller's sequence
     * untouched; a null password with a non-null login yields an empty buffer.
     */
    public BasicAuthStrategy(String login, CharSequence password) {
        this.login = login;
        this.password = password != null ? new StringBuilder(password) : login != null ? new StringBuilder("") : null;
    }

    @Override
    public void bind(ContextDescriptor cd) {
    }

    @Override
    public void checkCurrentUser(Connection connection) {
    }

    @Override
    public TOSSessionToken sendAuthRequest(Connection connection)
        throws RMIException, ConnectionException, InvalidCredentialsException, PollingException
    {
        // Arguments are positional for AUTHENTICATE_WITH_VERSION; the password is wrapped in a
        // MaskedString built from the buffer's current text.
        Object[] params = new Object[] {
            login, new MaskedString(password.toString()), IniFile.getVersionInfo(),
            "INTERNAL", Collections.emptyList(), connection.getAdditionalAttributes()
        };
        // The clearing that follows runs only when this call returns normally, so a second request
        // on the same buffer sends an empty password unless setCredentials supplies a new one
        // first.
        TOSSessionToken token = connection.getInvoker().sendRequestBlocking(
            UserManagementDescriptor.AUTHENTICATE_WITH_VERSION, params, TOSSessionToken.class);
        // manually erase password for control access
        password.replace(0, password.length(), "");
        return token;
    }

    @Override
    public TOSSessionToken sendAuthRequest(Connection connection, String clientId) throws RMIException, ConnectionException, InvalidCredentialsException, PollingException {
        return sendAuthRequest(connection);
    }

    @Override
    public void setCredentials(@NotNull Object credentials) {
        // Keeps the caller's builder itself rather than a copy, so the clearing after a request
        // empties the caller's object too.
        if (credentials instanceof StringBuilder) {
            this.password = (StringBuilder) credentials;
        } else {
            throw new IllegalArgumentException("credentials type is not valid");
        }
    }

    @Override
    public String getLoginName() {
        return login;
    }
}
