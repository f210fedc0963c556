/*
 * Sends one POST to the OAuth server per call and turns the reply into an HttpJsonResponse.
 * doPostRequest first logs the request with passwords and tokens masked. It then opens and
 * configures the connection, writes the body, and finally reads status, headers and body. Each of
 * those three phases wraps its failure in its own OAuthException message. Timeouts come from
 * system properties unless given to the constructor, and the user name only tags debug logs.
 */
package com.fenvetro.tos.auth.oauth.client;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.auth.oauth.exception.OAuthException;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Implements low-level HTTP communication to the OAuth2 server.
 */
@NonNls
public class OAuthConnectionImpl implements OAuthConnection {

    private static final Logging log = Logging.getLogging(OAuthConnectionImpl.class);
    /**
     * Captures a password value up to the next '&' so the whole value is replaced.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("password=([^&]+)");
    /**
     * Matches any parameter whose name ends in "token=", such as refresh_token= or poll_token=.
     * Group 1 keeps the name plus up to ten value characters, and the rest of the value is
     * dropped. The trailing [^&]+ needs at least one more character, so
     * "refresh_token=abcdefghijklmnop" becomes "refresh_token=abcdefghij..." but "token=abc"
     * becomes "token=ab...".
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("(token=[^&]{0,10})[^&]+");
    /**
     * User name that suppresses the requestingUser suffix in the body log line.
     */
    private static final String NO_USER = "noUser";

    /**
     * Milliseconds, read once at class load; each defaults to 10 000 when the property is absent
     * or not a number.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = Integer.getInteger("oauth.connection.connectTimeout", 10 * 1000);
    private static final int DEFAULT_READ_TIMEOUT = Integer.getInteger("oauth.connection.readTimeout", 10 * 1000);

    private final int connectTimeout;
    private final int readTimeout;
    private final String user;

    public OAuthConnectionImpl(@NotNull final String user) {
        this(DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, user);
    }

    public OAuthConnectionImpl(final int connectTimeout, final int readTimeout, @NotNull final String user) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.user = user;
    }

    @Override
    public HttpJsonResponse doPostRequest(final AuthUrl u, final Map<String, String> headers, final String postData)
            throws OAuthException {
        logOAuthServerHttpRequest(u, headers, postData);

        HttpURLConnection connection;
        try {
            connection = openConnection(u);

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Redirects are not followed, so a 3xx status comes back as the response itself.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("charset", UTF8_ENCODING);

            if (headers != null && !headers.isEmpty()) {
                setHeaders(connection, headers);
            }
        } catch (final Exception e) {
            throw new OAuthException("Error creating connection", e);
        }

        // The body is written only when non-empty; try-with-resources closes the output stream
        // before the response is read.
        if (postData != null && !postData.isEmpty()) {
            try (final DataOutputStream oss = new DataOutputStream(
                connection.getOutputStream())) {

                oss.write(postData.getBytes());
            } catch (final Exception e) {
                throw new OAuthException("Error sending post request", e);
            }
        }

        try {
            // getResponseCode completes the exchange if needed; headers and body are read from the
            // same connection afterwards.
            final int code = connection.getResponseCode();
            final Map<String, List<String>> responseHeaders = getResponseHeaders(connection);
            final String output = readConnectionOutput(connection);
            return new HttpJsonResponse(code, responseHeaders, output);
        } catch (final Exception e) {
            throw new OAuthException("Error parsing response", e);
        }
    }

    @NotNull
    private static String readConnectionOutput(final HttpURLConnection connection) throws IOException {
        final StringBuilder outputBuilder = new StringBuilder();
        try (final InputStreamReader isr = getResponseStreamReader(connection)) {
            final char[] cbuf = new char[32 * 1024]; // 32 KB
            int c;
            while ((c = isr.read(cbuf)) != -1) {
                outputBuilder.append(cbuf, 0, c);
            }
        }
        return outputBuilder.toString();
    }

    /**
     * getInputStream throws for 4xx/5xx statuses, so the error stream is used instead, letting an
     * OAuth error JSON body reach the caller. If neither stream exists, an empty one is read, the
     * body becomes "" and HttpJsonResponse records a parse error.
     */
    private static InputStreamReader getResponseStreamReader(final HttpURLConnection connection) throws UnsupportedEncodingException {
        InputStream is;
        try {
            is = connection.getInputStream();
        } catch (final Exception ignore) {
            is = connection.getErrorStream();
        }
        if (is == null) {
            is = new ByteArrayInputStream(new byte[0]);
        }

        return new InputStreamReader(is, UTF8_ENCODING);
    }

    /**
     * Wraps an IOException with the URL in the message.
     */
    private static HttpURLConnection openConnection(AuthUrl u) throws OAuthException {
        try {
            final HttpURLConnection connection = u.openConnection();
            return connection;
        } catch (final IOException e) {
            throw new OAuthException("Could not connect to " + u.toString(), e);
        }
    }

    private static void setHeaders(final HttpURLConnection connection, final Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Walks headers by index until both key and value are null. Index 0 is normally the status
     * line with a null key, so it is stored under the "" key. Repeated header names collect their
     * values in arrival order, and name lookup in this map is case-sensitive.
     */
    private static Map<String, List<String>> getResponseHeaders(final HttpURLConnection connection) {
        final Map<String, List<String>> responseHeaders = new HashMap<>();

        int headerIndex = 0;
        while (true) {
            String headerName = connection.getHeaderFieldKey(headerIndex);
            final String headerValue = connection.getHeaderField(headerIndex);

            if (headerName == null && headerValue == null) {
                break;
            }

            if (headerName == null) {
                headerName = "";
            }

            responseHeaders.computeIfAbsent(headerName, k -> new ArrayList<>());
            responseHeaders.get(headerName).add(headerValue != null ? headerValue : "");

            headerIndex++;
        }

        return responseHeaders;
    }

    /**
     * Nothing is built unless debug logging is on; only the body passes through masking.
     */
    private void logOAuthServerHttpRequest(final AuthUrl u, final Map<String, String> headers, final String postData) {
        if (log.debugEnabled()) {
            logDebug("OAuth Request - Url: " + u.toString());
            if (headers != null) {
                headers.forEach((n, v) -> logDebug("OAuth Request - Header - Name: '" + n + "' Value: '" + v + "'"));
            }
            final StringBuilder report = new StringBuilder();
            report.append("OAuth Request - Body: ").append(postData != null ? maskSensitiveFields(postData) : "");
            // The requesting user is appended unless it is exactly the NO_USER value.
            if (!NO_USER.equals(user)) {
                report.append(" requestingUser=").append(user);
            }
            logDebug(report.toString());
        }
    }

    /**
     * Rechecks the debug level so calls from subclasses stay silent when debug is off.
     */
    protected void logDebug(final String logMessage) {
        if (log.debugEnabled()) {
            log.debug("OAuthConnectionImpl - " + logMessage);
        }
    }

    /**
     * Passwords are masked first, then tokens. For example,
     * "username=a&password=s3cret&refresh_token=abcdefghijklm" logs as
     * "username=a&password=(masked)&refresh_token=abcdefghij...".
     */
    private static String maskSensitiveFields(String message) {
        message = maskPassword(message);
        message = maskTokens(message);
        return message;
    }

    private static String maskPassword(String postData) {
        final Matcher passwordMatcher = PASSWORD_PATTERN.matcher(postData);
        // find only decides whether to rebuild the string; replaceAll starts over from the
        // beginning and masks every occurrence.
        if (passwordMatcher.find()) {
            postData = passwordMatcher.replaceAll("password=(masked)");
        }
        return postData;
    }

    private static String maskTokens(String postData) {
        final Matcher refreshMatcher = TOKEN_PATTERN.matcher(postData);
        if (refreshMatcher.find()) {
            // keep each token's own short prefix
            postData = refreshMatcher.replaceAll("$1...");
        }
        return postData;
    }

}
