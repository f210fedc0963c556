/*
 * Exchanges an OAuth access token for a session token, choosing between two remote methods
 * depending on whether a client id is given, and merges local token values into the returned
 * session attributes. Right after login it fires an asynchronous request for a second token, named
 * by the literal "analyticsapi", and adds the reply to the same attribute map before publishing it
 * on the bound context. Tokens are replaced through setCredentials or through OAuthTokens.KEY
 * notifications after bind. On reconnection checkCurrentUser rejects a server passport whose user
 * id differs from the one seen earlier.
 */
package com.fenvetro.tos.ui.net.auth.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.rmi.RMIException;
import com.fenvetro.security.auth.InvalidCredentialsException;
import com.fenvetro.tos.auth.oauth.model.OAuthAuthenticationDetail;
import com.fenvetro.tos.auth.twofactor.PollingException;
import com.fenvetro.tos.data.TOSSessionToken;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.SchwUserManagementDescriptor;
import com.fenvetro.tos.invoker.beans.UserAccountManagementDescriptor;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionException;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.SessionAttributesHolder;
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
public class SchwAuthStrategy implements PropertyListener, AuthStrategy {
    private final Logging log = Logging.getLogging(getClass());

    private final Function<PropertyContext, UserPassport> userPassportGetter;
    /**
     * Stored unchanged under ANALYTICSAPI_ACCESS_TOKEN_REFRESH_VARIATION once the async token
     * reply arrives.
     */
    private static final String ANALYTICS_REFRESH_VARIATION = "600";
    /**
     * Set by bind; used both to reread tokens and as the target of the analytics attribute
     * notification, so it must be bound before that callback runs.
     */
    private volatile ContextDescriptor cd;

    // access is guarded by volatile
    @NotNull private volatile OAuthTokens tokens;

    public SchwAuthStrategy(@NotNull OAuthTokens tokens, Function<PropertyContext, UserPassport> userPassportGetter) {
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
        // A null client id selects the plain auth-code method with six arguments.
        return sendAuthRequest(connection,null);
    }

    @Override
    public TOSSessionToken sendAuthRequest(final Connection connection, final String clientId)
        throws RMIException, ConnectionException, InvalidCredentialsException, PollingException
    {
        // It is important to get one snapshot from field, because field might be updated in parallel thread.
        // We do not want mix two snapshots and get inconstant result.
        final OAuthTokens tokens = this.tokens;
        // clientId decides both the parameter list and the remote method, and the two must agree:
        // the client id variant appends clientId as a seventh argument.
        final Object[] params = clientId != null ? createAuthRequestParamsWithClientId(connection.getAdditionalAttributes(), tokens, clientId)
            : createAuthRequestParams(connection.getAdditionalAttributes(), tokens);
        BeanMethod method = clientId != null ? SchwUserManagementDescriptor.CREATE_SESSION_FROM_SCHW_AUTH_CODE_WITH_VERSION_AND_CLIENT_ID : SchwUserManagementDescriptor.CREATE_SESSION_FROM_SCHW_AUTH_CODE_WITH_VERSION;
        final TOSSessionToken token = connection.getInvoker()
            .sendRequestBlocking(method, params,
                TOSSessionToken.class);

        // The merged map is kept in a local so the async callback below adds analytics entries to
        // the very instance handed to the token.
        final Map<String, String> attributes = applyAttributes(token, tokens);
        token.setSessionAttributes(attributes);

        // send async request for analytics API token as we don't wait for the token to complete the login process.
        Object[] analyticsRequestParam = createAnalyticsRequestParameters(token);
        // The refresh token sent here is whichever value the merge left in the session attributes,
        // with the server's value first. A failure is only logged, and the token is returned
        // without waiting, so callers may receive it before any ANALYTICSAPI entries exist.
        connection.getInvoker().sendRequestAsync(SchwUserManagementDescriptor.SCHW_GET_EXTERNAL_ACCESS_TOKEN_FROM_REFRESH_TOKEN, analyticsRequestParam,
                result -> applyAnalyticsAttributes(result, attributes),
                error -> log.error("Ignoring the oAuthException during SCHW Login Journey - analyticsapi ", error)
        );
        return token;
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
     * Element order must match the positional arguments of
     * CREATE_SESSION_FROM_SCHW_AUTH_CODE_WITH_VERSION; the language falls back to the English id
     * when no LANGUAGE attribute is present.
     */
    private static Object[] createAuthRequestParams(Map<String, String> attributes, OAuthTokens tokens) {
        return new Object[] {
            tokens.getAccessToken(),
            Collections.emptyList(),
            "INTERNAL",
            IniFile.getVersionInfo(),
            attributes.getOrDefault(AuthenticationAttribute.LANGUAGE.name(), UserLanguage.ENGLISH.getId()),
            attributes
        };
    }

    /**
     * Same six arguments as createAuthRequestParams plus clientId as the seventh, so the two
     * builders must change together.
     */
    private static Object[] createAuthRequestParamsWithClientId(Map<String, String> attributes, OAuthTokens tokens, String clientId) {
        return new Object[] {
                tokens.getAccessToken(),
                Collections.emptyList(),
                "INTERNAL",
                IniFile.getVersionInfo(),
                attributes.getOrDefault(AuthenticationAttribute.LANGUAGE.name(), UserLanguage.ENGLISH.getId()),
                attributes,
                clientId
        };
    }

    /**
     * Sends the refresh token from the merged session attributes, followed by the literal
     * "analyticsapi", which also prefixes the attribute keys set when the reply arrives.
     */
    private static Object[] createAnalyticsRequestParameters(TOSSessionToken token) {
        return new Object[] {
                token.getSessionAttributes().get("REFRESH_TOKEN"),
                "analyticsapi"
        };
    }

    /**
     * Returns the merged map instead of storing it on the token, because the caller keeps that map
     * for the analytics callback; existing server values win over local ones.
     */
    private static Map<String,String> applyAttributes(TOSSessionToken token, OAuthTokens tokens) {
        Map<String, String> attributes = new HashMap<>(token.getSessionAttributes());

        // values already provided by the server take precedence over the local tokens
        attributes.putIfAbsent("ACCESS_TOKEN", tokens.getAccessToken());
        attributes.putIfAbsent("ACCESS_EXPIRATION", Long.toString(tokens.getAccessExpirationInSeconds()));
        attributes.putIfAbsent("REFRESH_TOKEN", tokens.getRefreshToken());
        attributes.putIfAbsent("REFRESH_EXPIRATION", Long.toString(tokens.getRefreshExpirationInSeconds()));
        attributes.putIfAbsent("REFRESH_EXPIRATION", Long.toString(tokens.getRefreshExpirationInSeconds()));

        return attributes;
    }

    /**
     * Runs only when the async analytics request succeeds: casts the result to
     * OAuthAuthenticationDetail, adds its access token and expiration where absent, then publishes
     * the whole map through SessionAttributesHolder on the bound context.
     */
    private void applyAnalyticsAttributes(Object result, Map<String,String> attributes) {
        attributes.putIfAbsent("ANALYTICSAPI_ACCESS_TOKEN", ((OAuthAuthenticationDetail) result).getAccessToken());
        attributes.putIfAbsent("ANALYTICSAPI_ACCESS_EXPIRATION", Long.toString(((OAuthAuthenticationDetail) result).getAccessExpiration()));
        attributes.putIfAbsent("ANALYTICSAPI_ACCESS_TOKEN_REFRESH_VARIATION", ANALYTICS_REFRESH_VARIATION);
        SessionAttributesHolder.notifySessionAttributes(cd, attributes);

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
