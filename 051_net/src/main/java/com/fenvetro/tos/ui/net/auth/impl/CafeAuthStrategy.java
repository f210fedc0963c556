/*
 * Exchanges an OAuth access token for a session token in one blocking request, then merges the
 * local token values into the session attributes the server returned. Tokens can be replaced
 * through setCredentials or, once bind has registered this object as a listener, whenever the
 * bound context fires OAuthTokens.KEY. On reconnection checkCurrentUser asks the server for the
 * current passport and rejects it if its user id differs from the one seen earlier.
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
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.invoker.beans.UserAccountManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.auth.AuthStrategy;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.util.ValidationUtils;
import com.fenvetro.tos.util.auth.AuthenticationAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class CafeAuthStrategy implements PropertyListener, AuthStrategy {
    private final Logging log = Logging.getLogging(getClass());

    /**
     * Supplies the passport last known for a context; checkCurrentUser treats a null result as a
     * first login and skips its check.
     */
    private final Function<PropertyContext, UserPassport> userPassportGetter;
    /**
     * Set by bind; propertyFired reads the newest tokens from it.
     */
    private volatile ContextDescriptor cd;

    // access is guarded by volatile
    @NotNull private volatile OAuthTokens tokens;

    public CafeAuthStrategy(@NotNull OAuthTokens tokens, Function<PropertyContext, UserPassport> userPassportGetter) {
        this.userPassportGetter = userPassportGetter;
        this.tokens = tokens;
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
        // tokens instead of clearing them.
        OAuthTokens newTokens = OAuthTokens.KEY.getValue(cd);
        if (newTokens != null) {
            this.tokens = newTokens;
        }
    }

    @Override
    public void setCredentials(@NotNull Object credentials) {
        // Only OAuthTokens are accepted; any other type, such as a password buffer, throws
        // IllegalArgumentException.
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
        OAuthTokens tokens = this.tokens;
        // The request and the attribute merge both use this one local snapshot, so the access
        // token sent and the refresh token stored come from the same OAuthTokens instance.
        Object[] params = createAuthRequestParameters(connection.getAdditionalAttributes(), tokens);
        TOSSessionToken token = connection.getInvoker()
            .sendRequestBlocking(UserManagementDescriptor.CREATE_SESSION_FROM_ACCESS_TOKEN_WITH_VERSION, params,
                TOSSessionToken.class);
        return applyAttributes(token, tokens);
    }

    @Override
    public TOSSessionToken sendAuthRequest(Connection connection, String clientId) throws RMIException, ConnectionException, InvalidCredentialsException, PollingException {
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
        // rejects the connection the same way a user mismatch does.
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
     * Element order must match the positional arguments of
     * CREATE_SESSION_FROM_ACCESS_TOKEN_WITH_VERSION. The language falls back to the English id
     * when the attributes lack a LANGUAGE entry, and the whole map is also sent as the last
     * argument.
     */
    private static Object[] createAuthRequestParameters(Map<String, String> attributes, OAuthTokens tokens) {
        return new Object[] {
            tokens.getAccessToken(),
            Collections.emptyList(),
            "INTERNAL",
            IniFile.getVersionInfo(),
            attributes.getOrDefault(AuthenticationAttribute.LANGUAGE.name(), UserLanguage.ENGLISH.getId()),
            attributes
        };
    }

    private static TOSSessionToken applyAttributes(TOSSessionToken token, OAuthTokens tokens) {
        // Works on a HashMap copy, so the server's map is not modified. If the server returned
        // only ACCESS_TOKEN, that value stays and the other three keys come from the local tokens,
        // with expirations written as decimal strings such as "3600".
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
         * Only this class can create it; it carries no message or cause, so the log entry written
         * before each throw holds the details.
         */
        private InvalidUserException() {}
    }
}
