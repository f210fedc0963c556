/*
 * Holds one HTTP reply: status code, headers, raw body, and the body parsed as JSON. The
 * constructor parses once and never throws. Any failure leaves both JSON fields null and stores
 * the exception's message as the parse error. Failures include an empty or null body, bad JSON, or
 * a top-level value that is neither a map nor a list. Callers check isObject or isArray (at most
 * one is true) before taking the parsed value. When both are false, getParseError usually explains
 * why, though it can be null if the exception carried no message.
 */
package com.fenvetro.tos.auth.oauth.client;

import com.fenvetro.tos.auth.oauth.exception.OAuthException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class HttpJsonResponse {

    private final int responseCode;
    private final String responseBody;
    private final String parseError;
    private final JSONObject jsonObject;
    private final JSONArray jsonArray;
    private final Map<String, List<String>> responseHeaders;

    public HttpJsonResponse(final int code, final Map<String, List<String>> headers, final String body) {
        String error = null;
        JSONArray arrayVal = null;
        JSONObject objectVal = null;

        // The catch takes every exception, including the NullPointerException from a null body, so
        // construction always completes and the failure is kept only as text.
        try {
            if (body.isEmpty()) {
                throw new OAuthException("Expecting HTTP body with JSON map or list.");
            }

            final Object o = JSONValue.parseWithException(body);
            // isAssignableFrom also accepts subclasses of the json-simple types. A scalar body
            // such as "42" parses to a number and falls through to the else branch.
            if (JSONArray.class.isAssignableFrom(o.getClass())) {
                arrayVal = (JSONArray) o;
            } else if (JSONObject.class.isAssignableFrom(o.getClass())) {
                objectVal = (JSONObject) o;
            } else {
                throw new OAuthException("JSON string must be map or list");
            }
        } catch (final Exception e) {
            error = e.getMessage();
        }

        // Fields are assigned after the try so each final field is set exactly once. responseBody
        // keeps the raw text even when parsing failed.
        responseCode = code;
        responseBody = body;
        parseError = error;
        jsonObject = objectVal;
        jsonArray = arrayVal;
        // Headers are exposed through a read-only view; a null map stays null.
        responseHeaders = headers != null ? Collections.unmodifiableMap(headers) : null;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getParseError() {
        return parseError;
    }

    public boolean isObject() {
        return jsonObject != null;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public boolean isArray() {
        return jsonArray != null;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }
}
