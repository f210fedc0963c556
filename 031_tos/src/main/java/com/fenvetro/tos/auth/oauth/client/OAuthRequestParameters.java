/*
 * Collects OAuth request fields keyed by ParameterType and renders them as an
 * application/x-www-form-urlencoded body. Each setter stores one value and returns this, so calls
 * chain, and setting the same type again replaces the earlier value. buildUrlEncoded walks the map
 * in ParameterType declaration order, so output order is fixed by the enum, not by call order.
 * Keys and values are encoded with the charset given at construction, UTF-8 by default.
 */
package com.fenvetro.tos.auth.oauth.client;

import com.fenvetro.tos.api.UnexpectedException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Builds and holds parameters in the format required by OAuth protocol
 */
public class OAuthRequestParameters {

    /**
     * EnumMap iterates in ParameterType declaration order and rejects null keys. Null values are
     * allowed and are skipped when building the body. The field is package-private, so other
     * classes in the package can read or change it directly.
     */
    Map<ParameterType, String> parameters = new EnumMap<>(ParameterType.class);
    /**
     * Charset name passed to URLEncoder; an unknown name only fails when encoding, as
     * UnexpectedException.
     */
    String encoding;

    public OAuthRequestParameters() {
        this(OAuthConnection.UTF8_ENCODING);
    }

    public OAuthRequestParameters(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Absent parameters give "" rather than null; a parameter explicitly set to null still returns
     * null.
     */
    public String getParameter(ParameterType param) {
        if (parameters.containsKey(param)) {
            return parameters.get(param);
        }
        return "";
    }

    public void remove(ParameterType param) {
        parameters.remove(param);
    }

    public OAuthRequestParameters setClientId(String clientId) {
        parameters.put(ParameterType.CLIENT_ID, clientId);
        return this;
    }

    public OAuthRequestParameters setRedirectUri(String redirectUri) {
        parameters.put(ParameterType.REDIRECT_URI, redirectUri);
        return this;
    }

    public OAuthRequestParameters setScope(String scope) {
        parameters.put(ParameterType.SCOPE, scope);
        return this;
    }

    public OAuthRequestParameters setState(String state) {
        parameters.put(ParameterType.STATE, state);
        return this;
    }

    public OAuthRequestParameters setUsername(String username) {
        parameters.put(ParameterType.USERNAME, username);
        return this;
    }

    /**
     * Unlike getParameter, returns null when no user name was set.
     */
    @Nullable
    public String getUserName(){
        return parameters.get(ParameterType.USERNAME);
    }

    public OAuthRequestParameters setPassword(String password) {
        parameters.put(ParameterType.PASSWORD, password);
        return this;
    }

    public OAuthRequestParameters setToken(String token) {
        parameters.put(ParameterType.TOKEN, token);
        return this;
    }

    /**
     * Enum-based setters store the wire string, so a null argument throws NullPointerException
     * here rather than at build time.
     */
    public OAuthRequestParameters setTokenType(TokenType tokenType) {
        parameters.put(ParameterType.TOKEN_TYPE, tokenType.getName());
        return this;
    }

    public OAuthRequestParameters setGrantType(OAuthConnection.GrantType grant) {
        parameters.put(ParameterType.GRANT_TYPE, grant.getName());
        return this;
    }

    public OAuthRequestParameters setAccessToken(String accessToken) {
        parameters.put(ParameterType.ACCESS_TOKEN, accessToken);
        return this;
    }

    public OAuthRequestParameters setRefreshToken(String refreshToken) {
        parameters.put(ParameterType.REFRESH_TOKEN, refreshToken);
        return this;
    }

    public OAuthRequestParameters setPollToken(String pollToken) {
        parameters.put(ParameterType.POLL_TOKEN, pollToken);
        return this;
    }

    public OAuthRequestParameters setAccessType(OAuthConnection.AccessType access) {
        parameters.put(ParameterType.ACCESS_TYPE, access.getName());
        return this;
    }

    public OAuthRequestParameters setXmitAid(String applicationId) {
        parameters.put(ParameterType.XMIT_AID, applicationId);
        return this;
    }

    public OAuthRequestParameters setXmitPurpose(String purpose) {
        parameters.put(ParameterType.XMIT_PURPOSE, purpose);
        return this;
    }

    public OAuthRequestParameters setContextData(String contextData) {
        parameters.put(ParameterType.CONTEXT_DATA, contextData);
        return this;
    }

    /**
     * Stored as the text "true" or "false".
     */
    public OAuthRequestParameters setNoPush(boolean noPush) {
        parameters.put(ParameterType.NO_PUSH, Boolean.toString(noPush));
        return this;
    }

    /**
     * Stored under the xmit_token key.
     */
    public OAuthRequestParameters setSecondFactorToken(String secondFactorToken) {
        parameters.put(ParameterType.XMIT_TOKEN, secondFactorToken);
        return this;
    }

    /**
     * Returns the body of the http message formatted as application/x-www-form-urlencoded
     */
    public String buildUrlEncoded() {
        // For example, client_id "my app" plus grant type PASSWORD yields
        // "client_id=my+app&grant_type=password". The separator starts empty and becomes "&" after
        // the first pair, so there is no leading or trailing '&'.
        StringBuilder encodedParams = new StringBuilder();
        String amp = "";
        for (Map.Entry<ParameterType, String> entry : parameters.entrySet()) {
            String key = entry.getKey().getName();
            String value = entry.getValue();

            // Every constant has a name, so only a value stored as null is skipped, which keeps
            // "key=null" out of the body.
            if (key == null || value == null) {
                continue;
            }

            encodedParams
                .append(amp)
                .append(encode(key))
                .append("=")
                .append(encode(value));
            amp = "&";
        }
        return encodedParams.toString();
    }

    /**
     * URLEncoder turns spaces into "+" and reserved characters such as '&' and '=' into %XX, so a
     * value cannot break the key=value&... structure.
     */
    private String encode(String txt) {
        try {
            return URLEncoder.encode(txt, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new UnexpectedException(e);
        }
    }

    /**
     * Wire names for each field; the declaration order below is the order pairs appear in the
     * encoded body.
     */
    public enum ParameterType {
        CLIENT_ID("client_id"),                //$NON-NLS-1$
        REDIRECT_URI("redirect_uri"),        //$NON-NLS-1$
        SCOPE("scope"),                        //$NON-NLS-1$
        STATE("state"),                        //$NON-NLS-1$
        USERNAME("username"),                //$NON-NLS-1$
        PASSWORD("password"),                //$NON-NLS-1$
        TOKEN("token"),                        //$NON-NLS-1$
        TOKEN_TYPE("token_type"),            //$NON-NLS-1$
        GRANT_TYPE("grant_type"),            //$NON-NLS-1$
        ACCESS_TOKEN("access_token"),        //$NON-NLS-1$
        REFRESH_TOKEN("refresh_token"),        //$NON-NLS-1$
        NO_PUSH("no_push"),        //$NON-NLS-1$
        XMIT_TOKEN("xmit_token"),        //$NON-NLS-1$
        POLL_TOKEN("poll_token"),        //$NON-NLS-1$
        ACCESS_TYPE("access_type"),        //$NON-NLS-1$
        XMIT_AID("xmit_aid"),        //$NON-NLS-1$
        XMIT_PURPOSE("xmit_purpose"),        //$NON-NLS-1$
        CONTEXT_DATA("context_data"),        //$NON-NLS-1$
        ;

        private final String name;

        public String getName() {
            return name;
        }

        ParameterType(String name) {
            this.name = name;
        }
    }
}
