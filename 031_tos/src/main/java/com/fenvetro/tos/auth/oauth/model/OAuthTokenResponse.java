/*
 * Turns an OAuth server's HTTP JSON reply into token fields, or into a recorded error with every
 * token field cleared. The response constructor first runs checkError, then reads each known key
 * through the typed helpers getStringProperty, getOptionalStringProperty and getIntegerProperty.
 * Each helper throws OAuthException on a missing or mistyped value. The constructor catches every
 * exception, so callers test hasError, getError or isInvalidGrant instead of catching.
 * loadFromResponse then copies the parsed values into an OAuthAuthenticationDetail.
 */
package com.fenvetro.tos.auth.oauth.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.auth.oauth.client.HttpJsonResponse;
import com.fenvetro.tos.auth.oauth.client.TokenType;
import com.fenvetro.tos.auth.oauth.exception.OAuthException;

import org.jetbrains.annotations.NonNls;
import org.json.simple.JSONObject;

/**
 * Class to represent JSON response from an OAuth server.
 * The refresh token expiration is accepted under two spellings
 * of its field name, so this handles both of those.
 */
@NonNls
public class OAuthTokenResponse {
    private static final Logging log = Logging.getLogging(OAuthTokenResponse.class);
    public static final String ACCESS_TOKEN= "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String POLL_TOKEN = "poll_token";
    public static final String POLL_ERROR = "poll_error";
    public static final String ERROR = "error";
    public static final String TOKEN_TYPE = "token_type";
    public static final String EXPIRES = "expires_in";
    public static final String REFRESH_EXPIRES = "refresh_Token_Expires_in";
    public static final String REFRESH_EXPIRES_ALT = "refresh_token_expires_in";
    public static final String IS_XMIT_UP = "is_xmit_up";
    public static final String IS_XMIT_ELIGIBLE = "is_xmit_eligible";
    public static final String NEXT_STEP = "next_step";
    public static final String XMIT_TOKEN = "xmit_token";

    private static final String INVALID_GRANT = "invalid_grant";

    protected final HttpJsonResponse response;;
    protected String accessToken;
    /**
     * Starts as TOKEN_TYPE_UNKNOWN when token_type is absent, but a failed parse sets it to null,
     * so it can be null.
     */
    protected TokenType tokenType = TokenType.TOKEN_TYPE_UNKNOWN;
    protected String refreshToken;
    protected String pollToken;
    protected String pollError;
    protected String xmitToken;
    protected String isXmitUp;
    protected String isXmitEligible;
    protected String nextStep;
    /**
     * Lifetimes exactly as the server sent them; zero when absent or after a failed parse.
     */
    protected long expires;
    protected long refreshExpires;
    protected String error;
    /**
     * Set, together with error, only when the response constructor caught an exception; null
     * otherwise.
     */
    protected Exception exception;

    /**
     * Wraps a bare access token with no server reply: response stays null and every other field
     * keeps its default.
     */
    public OAuthTokenResponse(String accessToken) {
        response = null;
        this.accessToken = accessToken;
    }

    /**
     * Construct an OAuthTokenResponse from a JSON response from an OAuth 2.0 server.
     * <p>
     * The parameters read are:
     * </p>
     * <ul>
     *     <li><code>access_token</code>: The access token; when present, <code>expires_in</code> is required too</li>
     *     <li><code>expires_in</code>: Lifetime of the access token</li>
     *     <li><code>token_type</code>: The type of token this is</li>
     *     <li><code>refresh_token</code>: The refresh token; when present, its expiration is required too</li>
     * </ul>
     * @param response JSON response from the server
     */
    public OAuthTokenResponse(HttpJsonResponse response) {
        this.response = response;
        try {
            // Must run before any field is read: it throws if the body did not parse, is not a
            // JSON object, or carries an error property.
            JSONObject json = checkError(ERROR);
            if (json.containsKey(ACCESS_TOKEN)) {
                // A key present with a JSON null value still fails here, because the lookup treats
                // null as missing; an access token without expires_in also fails and sends the
                // whole reply to the catch block.
                accessToken = getStringProperty(json, ACCESS_TOKEN);
                expires = getIntegerProperty(json, EXPIRES);
            }
            if (json.containsKey(TOKEN_TYPE)) {
                String tokenTypeName = getStringProperty(json, TOKEN_TYPE);
                tokenType = TokenType.byName(tokenTypeName);
            }
            if (json.containsKey(POLL_TOKEN)) {
                pollToken = getStringProperty(json, POLL_TOKEN);
            }
            if (json.containsKey(POLL_ERROR)) {
                pollError = getStringProperty(json, POLL_ERROR);
            }
            if (json.containsKey(XMIT_TOKEN)) {
                xmitToken = getStringProperty(json, XMIT_TOKEN);
            }
            if (json.containsKey(REFRESH_TOKEN)) {
                refreshToken = getStringProperty(json, REFRESH_TOKEN);
            }
            // Runs after refreshToken is read, because a refresh token with neither spelling of
            // its expiration is rejected; an expiration without a refresh token is still accepted.
            if (json.containsKey(REFRESH_EXPIRES) || json.containsKey(REFRESH_EXPIRES_ALT)) {
                // Tries refresh_Token_Expires_in first, and falls back to refresh_token_expires_in
                // only when the first is absent or null.
                refreshExpires = getIntegerProperty(json, REFRESH_EXPIRES, REFRESH_EXPIRES_ALT);
            } else if (refreshToken != null) {
                throw new OAuthException("No expiration found for refresh token");
            }
            // These three stay null when missing; only a non-string value makes them fail.
            isXmitUp = getOptionalStringProperty(json, IS_XMIT_UP);
            isXmitEligible = getOptionalStringProperty(json, IS_XMIT_ELIGIBLE);
            nextStep = getOptionalStringProperty(json, NEXT_STEP);
            exception = null;
            error = null;
        } catch (Exception e) {
            log.warn("Exception while processing OAuth Response", e);
            // error holds the exception message; for a reply with an error property, checkError
            // builds that exception from the server's error string.
            exception = e;
            error = e.getMessage();

            // Clear all other fields, as well. In particular, clear any (partially constructed)
            // access/refresh token data. If a response could not be parsed, or an error was returned,
            // we should not have any tokens available to worry about.
            accessToken = null;
            refreshToken = null;
            pollToken = null;
            pollError = null;
            xmitToken = null;
            tokenType = null;
            isXmitUp = null;
            nextStep = null;
            isXmitEligible = null;
            expires = 0;
            refreshExpires = 0;
        }
    }

    /**
     * Required variant: delegates to getOptionalStringProperty and turns a null result into an
     * OAuthException naming every accepted key, e.g. "Property access_token not found in server
     * response."
     */
    protected static String getStringProperty(JSONObject json, String... propertyNames) throws OAuthException {
        String property = getOptionalStringProperty (json, propertyNames);
        if (property == null) {
            throw new OAuthException("Property " + allNames(propertyNames) + " not found in server response.");
        }
        return property;
    }

    /**
     * Returns the value of the first name, in the order given, whose value is non-null, or null
     * when none has one; a non-string value throws at once, even if a later name would hold a
     * string.
     */
    protected static String getOptionalStringProperty(JSONObject json, String... propertyNames) throws OAuthException {
        Object propertyObj = null;
        for (String propertyName: propertyNames) {
            propertyObj = json.get(propertyName);
            if (propertyObj != null && !String.class.isAssignableFrom(propertyObj.getClass())) {
                throw new OAuthException("Expected property " + propertyName +
                        " to be string but found " + propertyObj.getClass().toString());
            }
            if (propertyObj != null) {
                break;
            }
        }
        return (String)propertyObj;
    }

    /**
     * Uses the same lookup order, but the value is required and must be numeric: json-simple
     * parses whole numbers as Long, so 3600 passes, while 3600.0 arrives as a Double and throws.
     */
    protected static long getIntegerProperty(JSONObject json, String... propertyNames) throws OAuthException {
        Object propertyObj = null;
        for (String propertyName: propertyNames) {
            propertyObj = json.get(propertyName);
            if (propertyObj != null && !Long.class.isAssignableFrom(propertyObj.getClass())) {
                throw new OAuthException("Expected property " + allNames(propertyNames) +
                        " to be number but found " + propertyObj.getClass().toString());
            }
            if (propertyObj != null) {
                break;
            }
        }
        if (propertyObj == null) {
            throw new OAuthException("Property " + allNames(propertyNames) +
                    " not found in server response.");
        }
        return (Long)propertyObj;
    }

    /**
     * Joins names with " or " for error messages: two names give "a or b", one name gives itself,
     * and none gives an empty string.
     */
    protected static String allNames(String... propertyNames) {
        StringBuilder s = new StringBuilder();
        String sep = "";
        for (String propertyName: propertyNames) {
            s.append(sep);
            s.append(propertyName);
            sep = " or ";
        }
        return s.toString();
    }

    /**
     * Copies values without checking hasError, so a failed reply yields null tokens and zero
     * lifetimes; Boolean.valueOf gives true only for the text true in any case, and false for null
     * or any other text.
     */
    public static OAuthAuthenticationDetail loadFromResponse (OAuthTokenResponse response) {
        return new OAuthAuthenticationDetail(
                response.getAccessToken(),
                response.getExpiration(),
                response.getRefreshToken(),
                response.getRefreshExpiration(),
                Boolean.valueOf(response.getIsXmitEligible()));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * @param refreshToken The refresh token to use.
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPollToken() {
        return pollToken;
    }

    public String getPollError() {
        return pollError;
    }

    public String getXmitToken() { return xmitToken; }

    public TokenType getTokenType() {
        return tokenType;
    }

    /**
     * @return Expiration value of the access token
     */
    public long getExpiration() {
        return expires;
    }

    /**
     * @return Expiration value of the refresh token
     */
    public long getRefreshExpiration() {
        return refreshExpires;
    }

    /**
     * @return String returned from endpoint
     */
    public String getIsXmitUp() {
        return isXmitUp;
    }

    /**
     * @return String returned from endpoint
     */
    public String getIsXmitEligible() {
        return isXmitEligible;
    }

    public String getNextStep() {
        return nextStep;
    }

    /**
     * @return HTTP Response code
     */
    public long getResponseCode() {
        // Dereferences response, so this only works on instances built from an HttpJsonResponse.
        return response.getResponseCode();
    }

    public String getResponseBody() {
        return response.getResponseBody();
    }

    /**
     * @return error message of the failed response, or <code>null</code> if no error
     */
    public String getError() {
        return error;
    }

    public Exception getException() {
        return exception;
    }

    public boolean hasError() {
        return error != null;
    }

    /**
     * Compares the recorded message exactly, so it is true only when the failure message is
     * invalid_grant, and false when there is no error.
     */
    public boolean isInvalidGrant() {
        return INVALID_GRANT.equals(getError());
    }

    /*
    ===============================================
    End of Accessors
    ===============================================
    */
    protected JSONObject checkError (String errorProperty) throws OAuthException {
        // The parse error is checked before isObject, and getJsonObject is called only once the
        // reply is known to be an object.
        String error = response.getParseError();
        if (error != null) {
            throw new OAuthException("Error parsing response from server: " + error);
        }
        if (!response.isObject()) {
            throw new OAuthException("JSON response from server was not an object.");
        }
        JSONObject json = response.getJsonObject();
        // A reply carrying the error key fails whatever else it holds; its value must be a string,
        // or the type-mismatch exception is thrown instead of the server's message.
        if (json.containsKey(errorProperty)) {
            throw new OAuthException(getStringProperty(json, errorProperty));
        }
        return json;
    }
}
