/*
 * Authenticates a workforce user by sending an OAuth access token together with a fixed code
 * verifier in one blocking request, then merges the local token values into the session attributes
 * the server returned. Tokens can be replaced through setCredentials or through OAuthTokens.KEY
 * notifications once bind has registered this object as a listener. Both sendAuthRequest overloads
 * send the same request. On reconnection checkCurrentUser rejects a server passport whose user id
 * differs from the one seen earlier.
 */
package com.fenvetro.tos.ui.net.auth.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserAccountManagementDescriptor;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.auth.AuthStrategy;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.util.ValidationUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class WorkforceAuthStrategy implements PropertyListener, AuthStrategy {
    private final Logging log = Logging.getLogging(getClass());

    private final Function<PropertyContext, UserPassport> userPassportGetter;
    /**
     * Sent as the last authentication argument; fixed for the life of this instance, unlike the
     * tokens.
     */
    private final String codeVerifier;
    private volatile ContextDescriptor cd;

    // access is guarded by volatile
    @NotNull private volatile OAuthTokens tokens;

    public WorkforceAuthStrategy(
            @NotNull OAuthTokens tokens,
            Function<PropertyContext, UserPassport> userPassportGetter, String codeVerifier) {
        this.userPassportGetter = userPassportGetter;
        this.tokens = tokens;
        this.codeVerifier = codeVerifier;
    }

    @Override
    public void bind(ContextDescriptor cd) {
        // cd is assigned before the listener is registered, so a notification arriving during
        // registration already finds the context to read from.
        this.cd = cd;
        cd.addListener(OAuthTokens.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Ignores which key fired and rereads OAuthTokens.KEY; a null value keeps the previous
        // tokens.
        OAuthTokens newTokens = OAuthTokens.KEY.getValue(cd);
        if (newTokens != null) {
            this.tokens = newTokens;
        }
    }

    @Override
    public void setCredentials(@NotNull Object credentials) {
        // Only OAuthTokens are accepted; any other type throws IllegalArgumentException.
        if (credentials instanceof OAuthTokens) {
            this.tokens = (OAuthTokens) credentials;
        } else {
            throw new IllegalArgumentException("credentials type is not valid");
        }
    }

    @Override
    public TOSSessionToken sendAuthRequest(Connection connection)
        throws RMIException, ConnectionException, InvalidCredentialsException, PollingException
    {
        // It is important to get one snapshot from field, because field might be updated in parallel thread.
        // We do not want mix two snapshots and get inconstant result.
        final OAuthTokens tokens = this.tokens;
        Object[] params = createAuthRequestParameters(connection.getAdditionalAttributes(), tokens, codeVerifier);
        TOSSessionToken token = connection.getInvoker()
            .sendRequestBlocking(SchwUserManagementDescriptor.AUTHENTICATE_WORKFORCE_WITH_VERSION, params,
                TOSSessionToken.class);

        // Merges from the same snapshot used for the request, so stored and sent tokens always
        // match.
        return applyAttributes(token, tokens);
    }

    @Override
    public TOSSessionToken sendAuthRequest(Connection connection, String clientId)
            throws RMIException, ConnectionException, InvalidCredentialsException, PollingException
    {
        // The client id plays no part here.
        return sendAuthRequest(connection);
    }

    @Override
    public void checkCurrentUser(Connection connection) {
        UserPassport previousUserPassport = this.userPassportGetter.apply(connection.getContextDescriptor());
        if (previousUserPassport == null)
            return;  // do not authenticate current user for the first time

        UserKey previousUserKey = previousUserPassport.getUserKey();
        // With no previous key, or one not yet resolved, there is nothing to compare against, so
        // the server is not queried.
        if (previousUserKey == null || !previousUserKey.isResolved()) {
            return;
        }

        UserPassport currentUserPassport = retrieveCurrentUserPassport(connection);
        UserKey currentUserKey = currentUserPassport.getUserKey();
        // A differing id, for example previous 42 and current 57, is logged with both keys masked
        // and fails as an InvalidUserException.
        if (previousUserKey.getUserId() != currentUserKey.getUserId()) {
            log.error("User '" + ValidationUtils.mask(currentUserKey) +
                "' is trying to connect instead of '"+ValidationUtils.mask(previousUserKey)+"'");
            throw new InvalidUserException();
        }
    }

    @NotNull
    private UserPassport retrieveCurrentUserPassport(Connection connection) {
        // Every transport or polling failure becomes InvalidUserException, so a failed lookup
        // rejects the connection like a user mismatch.
        try {
            return connection.getInvoker()
                .sendRequestBlocking(UserAccountManagementDescriptor.GET_CURRENT_PASSPORT,
                    Connection.EMPTY_ARGS, UserPassport.class);
        } catch (RMIException | PollingException | ConnectionException e) {
            log.error("Cannot retrieve current user password", e);
            throw new InvalidUserException();
        }
    }

    /**
     * Order must match AUTHENTICATE_WORKFORCE_WITH_VERSION and differs from the other OAuth
     * strategies: version second, the literal "TOSADMIN" third, no language entry, and
     * codeVerifier last.
     */
    private static Object[] createAuthRequestParameters(Map<String, String> attributes, OAuthTokens tokens, String codeVerifier) {
        return new Object[] {
            tokens.getAccessToken(),
            IniFile.getVersionInfo(),
            "TOSADMIN",
            Collections.emptyList(),
            attributes,
            codeVerifier
        };
    }

    private static TOSSessionToken applyAttributes(TOSSessionToken token, OAuthTokens tokens) {
        // Works on a HashMap copy; server values are kept, and only missing keys take the local
        // tokens, with expirations written as decimal strings such as "3600".
        Map<String, String> attributes = new HashMap<>(token.getSessionAttributes());

        // values already provided by the server take precedence over the local tokens
        attributes.putIfAbsent("ACCESS_TOKEN", tokens.getAccessToken());
        attributes.putIfAbsent("ACCESS_EXPIRATION", Long.toString(tokens.getAccessExpirationInSeconds()));
        attributes.putIfAbsent("REFRESH_TOKEN", tokens.getRefreshToken());
        attributes.putIfAbsent("REFRESH_EXPIRATION", Long.toString(tokens.getRefreshExpirationInSeconds()));

        token.setSessionAttributes(attributes);

        return token;
    }

    @Override
    public String getLoginName() {
        // This strategy has no login name of its own; callers get an empty string.
        return "";
    }

    public static class InvalidUserException extends InvalidCredentialsException {
        private static final long serialVersionUID = -4134580249066217181L;

        /**
         * Only this class can create it; the log entry written before each throw carries the
         * details.
         */
        private InvalidUserException() {}
    }
}
