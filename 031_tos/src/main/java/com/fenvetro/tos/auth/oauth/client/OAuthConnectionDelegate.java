/*
 * Forwards each request unchanged to the OAuthConnection given at construction and passes back its
 * response or OAuthException as is. The connection is fixed for the object's life.
 */
package com.fenvetro.tos.auth.oauth.client;

import com.fenvetro.tos.auth.oauth.exception.OAuthException;

import java.util.Map;

public class OAuthConnectionDelegate {

    private final OAuthConnection connection;

    public OAuthConnectionDelegate(final OAuthConnection connection) {
        this.connection = connection;
    }

    public HttpJsonResponse sendRequest(final AuthUrl u, final Map<String, String> headers, final String postData)
            throws OAuthException {
        return connection.doPostRequest(u, headers, postData);
    }
}
