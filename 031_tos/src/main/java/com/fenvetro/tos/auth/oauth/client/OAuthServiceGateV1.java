/*
 * Builds OAuth token-endpoint requests for several grant types and sends them through an
 * OAuthConnectionDelegate, wrapping each reply in an OAuthTokenResponse. Each public grant method
 * checks its inputs, logs a summary with tokens cut to a short prefix, fills an
 * OAuthRequestParameters and hands it to getOAuthTokenResponse. That helper URL-encodes the
 * parameters and builds form and JSON headers. In its main variant it also adds HTTP Basic client
 * credentials and the caller's real IP, and times the call. Every request goes to baseUrl plus
 * "token", and applicationId is the only mutable state, read only by the transmit-token requests.
 */
package com.fenvetro.tos.auth.oauth.client;

import com.fenvetro.logging.Logging;
import com.fenvetro.security.auth.Route;
import com.fenvetro.tos.auth.oauth.exception.OAuthException;
import com.fenvetro.tos.auth.oauth.interfaces.OAuthServiceGate;
import com.fenvetro.tos.auth.oauth.model.OAuthClientInfo;
import com.fenvetro.tos.auth.oauth.model.OAuthTokenResponse;
import com.fenvetro.tos.util.TradingTime;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

@NonNls
public class OAuthServiceGateV1 implements OAuthServiceGate {
    private static final Logging log = Logging.getLogging(OAuthServiceGateV1.class);
    private static final String TOKEN = "token";
    /**
     * Set through setApplicationId before registrationToken or placeholderToken, which send it as
     * the xmit application id; if the setter is never called, null is passed along.
     */
    private String applicationId;

    private final OAuthConnectionDelegate delegate;
    /**
     * Prefix for every endpoint; getUrl appends the endpoint name with no separator, so this value
     * must end with a slash.
     */
    private final String baseUrl;


    public OAuthServiceGateV1(String domain, OAuthConnectionDelegate delegate, boolean useSecureConnection) {
        this(delegate, (useSecureConnection ? "https" : "http") + "://" + domain + "/oauth2-v1/oauth2/");
    }

    public OAuthServiceGateV1(OAuthConnectionDelegate delegate, String baseUrl) {
        this.delegate = delegate;
        this.baseUrl = baseUrl;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public OAuthTokenResponse clientCredentialsGrant(OAuthClientInfo clientInfo,
                                                     Route route) throws OAuthException {
        log.info("clientCredentialsGrant clientId=" + clientInfo.getClientId() + ", route=" + route.getRealIpString());
        final OAuthRequestParameters params =
                new OAuthRequestParameters().setGrantType(OAuthConnection.GrantType.GRANT_TYPE_CLIENT_CREDENTIALS);

        return getOAuthTokenResponse(clientInfo, route, params);
    }

    /**
     * Bare variant used only by pollCheck: it adds no Authorization or X-Forwarded-For header and
     * logs no timing, so the client id has to travel in the body instead.
     */
    private OAuthTokenResponse getOAuthTokenResponse(OAuthRequestParameters params) throws OAuthException {
        final String body = params.buildUrlEncoded();
        final Map<String, String> headers = getHeaderMap(body);

        return new OAuthTokenResponse(delegate.sendRequest(getUrl(TOKEN), headers, body));
    }

    /**
     * Shared path for every grant except pollCheck. Headers are built from the already-encoded
     * body so Content-Length describes what is sent; Basic client credentials and the forwarded IP
     * are added on top.
     */
    private OAuthTokenResponse getOAuthTokenResponse(OAuthClientInfo clientInfo,
                                                     Route route,
                                                     OAuthRequestParameters params) throws OAuthException {
        final String body = params.buildUrlEncoded();
        final Map<String, String> headers = getHeaderMap(body);

        addUsernamePasswordAuthHeader(clientInfo, headers);
        addUserIpHeader(route, headers);

        // Elapsed time is logged both on success and on OAuthException; any other exception passes
        // through without a log line.
        final long startTime = TradingTime.getMillis();
        try {
            final OAuthTokenResponse response = new OAuthTokenResponse(delegate.sendRequest(getUrl(TOKEN), headers, body));
            log.info(String.format("getOAuthTokenResponse [elapsedTimeMs=%d] [pollToken=%s] [isXmitUp=%s] [isXmitEligible=%s] [username=%s]",
                    timeSince(startTime), tokenFragment(response.getPollToken()), response.getIsXmitUp(), response.getIsXmitEligible(), stringOrNull(params.getUserName())));
            return response;
        } catch (OAuthException e) {
            log.info(String.format("getOAuthTokenResponse [elapsedTimeMs=%d] [errorMessage=%s]",
                    timeSince(startTime), e.getMessage()));
            // Rethrown unchanged after logging so callers still receive the original exception and
            // its cause.
            throw e;
        }
    }

    private static long timeSince(long start) {
        return TradingTime.getMillis() - start;
    }

    @Override
    public OAuthTokenResponse passwordCredentialsGrant(OAuthClientInfo clientInfo, final String username, final String password,
                                                       Route route, boolean renewRefreshToken, boolean sendPush) throws OAuthException {
        // Both values must be non-empty or the request is refused before any network call; a null
        // argument fails earlier with a NullPointerException from isEmpty.
        if (!(username.isEmpty() || password.isEmpty())) {
            log.info("passwordCredentialsGrant clientId=" + clientInfo.getClientId() + ", username=" +
                    username + ", renewRefreshToken=" + renewRefreshToken + ", sendPush=" + sendPush + ", route=" + route.getRealIpString());
            // The push flag is sent negated, so sendPush true becomes noPush false.
            OAuthRequestParameters params = new OAuthRequestParameters()
                    .setGrantType(OAuthConnection.GrantType.GRANT_TYPE_PASSWORD)
                    .setUsername(username)
                    .setPassword(password)
                    .setNoPush(!sendPush);

            // renewRefreshToken is expressed only as the offline access type; when it is false no
            // access type is set at all.
            if (renewRefreshToken) {
                params.setAccessType(OAuthConnection.AccessType.ACCESS_TYPE_OFFLINE);
            }

            return getOAuthTokenResponse(clientInfo, route, params);
        } else {
            throw new OAuthException("username and password parameters are required for a password grant request");
        }
    }

    @Override
    public OAuthTokenResponse refreshToken(OAuthClientInfo clientInfo, final String refreshToken,
                                           Route route, String requester, boolean renewRefreshToken, boolean sendPush) throws OAuthException {
        // An empty refresh token is rejected before anything is sent; null fails on isEmpty.
        if (!refreshToken.isEmpty()) {
            log.info("refreshToken clientId=" + clientInfo.getClientId() +
                    ", requestingUser=" + requester +
                    ", refreshToken=" + tokenFragment(refreshToken) +
                    ", renewRefreshToken=" + renewRefreshToken +
                    ", sendPush=" + sendPush +
                    ", route=" + route.getRealIpString());
            OAuthRequestParameters params = new OAuthRequestParameters()
                    .setGrantType(OAuthConnection.GrantType.GRANT_TYPE_REFRESH_TOKEN).setRefreshToken(refreshToken).setNoPush(!sendPush);

            if (renewRefreshToken) {
                params.setAccessType(OAuthConnection.AccessType.ACCESS_TYPE_OFFLINE);
            }

            return getOAuthTokenResponse(clientInfo, route, params);
        } else {
            throw new OAuthException("refresh_token parameter is required for a refresh grant request");
        }
    }

    @Override
    public OAuthTokenResponse stepupToken(OAuthClientInfo clientInfo, String refreshToken, String secondFactorToken, Route route) throws OAuthException {
        if (refreshToken.isEmpty()) {
            throw new OAuthException("A refresh token is required to acquire a step-up token");
        }

        if (secondFactorToken.isEmpty()) {
            throw new OAuthException("A second-factor token is required to acquire a step-up token");
        }

        log.info("stepupToken clientId=" + clientInfo.getClientId() +
                ", refreshToken=" + tokenFragment(refreshToken) +
                ", secondFactorToken=" + tokenFragment(secondFactorToken) +
                ", route=" + route.getRealIpString());

        // A step-up is sent as a refresh-token grant that also carries the second-factor token;
        // unlike refreshToken it sets no access type and no push flag.
        OAuthRequestParameters params = new OAuthRequestParameters()
                .setGrantType(OAuthConnection.GrantType.GRANT_TYPE_REFRESH_TOKEN).setRefreshToken(refreshToken).setSecondFactorToken(secondFactorToken);

        return getOAuthTokenResponse(clientInfo, route, params);
    }

    @Override
    public OAuthTokenResponse pollCheck(String clientId, final String refreshToken, final String pollToken) throws OAuthException {
        log.info("pollCheck clientId=" + clientId + ", refreshToken=" + tokenFragment(refreshToken) + ", pollToken=" + tokenFragment(pollToken));
        OAuthRequestParameters params = new OAuthRequestParameters()
                .setGrantType(OAuthConnection.GrantType.GRANT_TYPE_POLL_TOKEN).setClientId(clientId).setRefreshToken(refreshToken).setPollToken(pollToken);

        return getOAuthTokenResponse(params);
    }

    @Override
    public OAuthTokenResponse registrationToken(OAuthClientInfo clientInfo, Route route, String accessToken, String contextData) throws OAuthException {
        log.info("registrationToken clientId=" + clientInfo.getClientId() +
                ", accessToken=" + tokenFragment(accessToken) +
                ", contextData=" + contextData +
                ", route=" + route.getRealIpString());
        return transmitToken(clientInfo, route, "reg", accessToken, contextData);
    }

    @Override
    public OAuthTokenResponse placeholderToken(OAuthClientInfo clientInfo, Route route, String accessToken, String contextData) throws OAuthException {
        log.info("placeholderToken clientId=" + clientInfo.getClientId() +
                ", accessToken=" + tokenFragment(accessToken) +
                ", contextData=" + contextData +
                ", route=" + route.getRealIpString());
        return transmitToken(clientInfo, route, "pld", accessToken, contextData);
    }

    /**
     * Log-safe prefix of at most 10 characters plus "...": "abcdefghijklmn" logs as
     * "abcdefghij..." and "abc" as "abc..."; null logs as "null".
     */
    private static String tokenFragment(String token) {
        return token == null? "null" : token.substring(0, Math.min(10, token.length())) + "...";
    }

    private static String stringOrNull(String s) {
        return s == null? "null" : s;
    }

    /**
     * Both transmit-token methods end here and differ only in the purpose code; each sends the
     * current applicationId.
     */
    private OAuthTokenResponse transmitToken(OAuthClientInfo clientInfo, Route route, String purpose, String accessToken, String contextData)
            throws OAuthException {
        final OAuthRequestParameters params = new OAuthRequestParameters()
                .setGrantType(OAuthConnection.GrantType.GRANT_TYPE_XMIT_TOKEN)
                .setAccessToken(accessToken)
                .setXmitAid(applicationId)
                .setXmitPurpose(purpose)
                .setContextData(contextData);
        return getOAuthTokenResponse(clientInfo, route, params);
    }

    private static Map<String, String> getHeaderMap(String data) {
        final Map<String, String> mParams = new HashMap<>();
        mParams.put("Content-Type", "application/x-www-form-urlencoded");
        // Counts chars, not bytes, so it matches the transmitted length only when the encoded body
        // is ASCII.
        mParams.put("Content-Length", Integer.toString(data.length()));
        mParams.put("Accept", "application/json");
        return mParams;
    }

    private static void addUsernamePasswordAuthHeader(OAuthClientInfo clientInfo, Map<String, String> headers) {
        final String authHeader = clientInfo.getClientId() + ":" + clientInfo.getClientSecret();
        // HTTP Basic form: "clientId:secret" Base64-encoded; getBytes uses the platform default
        // charset.
        final String authHeader64 = Base64.getEncoder().encodeToString(authHeader.getBytes());
        headers.put("Authorization", "Basic " + authHeader64);
    }

    private static void addUserIpHeader(Route route, Map<String, String> headers) {
        headers.put("X-Forwarded-For", route.getRealIpString());
    }

    /**
     * Any failure while building the AuthUrl, checked or not, is turned into an OAuthException
     * that names the full address.
     */
    private AuthUrl getUrl(String endpoint) throws OAuthException {
        final String address = baseUrl + endpoint;
        try {
            final AuthUrl url = new AuthUrl(address);
            return url;
        } catch (Exception e) {
            throw new OAuthException("Invalid url: " + address, e);
        }
    }
}
