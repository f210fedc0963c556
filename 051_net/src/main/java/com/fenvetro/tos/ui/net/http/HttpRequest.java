/*
 * Sends one HTTP call over HttpURLConnection. The Builder gathers the target URL, method, body,
 * timeout and extra headers, and build() passes them to the private constructor, which rejects a
 * missing URL. Each send() opens a fresh connection, applies these settings, writes the body if
 * there is one, and wraps the connection in an HttpResponse without reading the reply yet. The
 * code, message and body are fetched only when the HttpResponse is read.
 */
package com.fenvetro.tos.ui.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * DTO used to send http requests. Higher-level abstraction for {@link HttpURLConnection}.
 */
public class HttpRequest {

    private final URL url;
    private final byte[] data;
    private final int timeout;
    private final Map<String, String> additionalRequestProperties;
    private final HttpMethod method;

    private HttpRequest(URL url, HttpMethod method, byte[] data, int timeout,
                        Map<String, String> additionalRequestProperties) {
        // A builder with no URL fails here with NullPointerException, so the error shows at
        // build() rather than at send().
        Objects.requireNonNull(url, "url is null");
        this.url = url;
        this.data = data;
        this.method = method;
        this.timeout = timeout;
        this.additionalRequestProperties = additionalRequestProperties;
    }

    /**
     * Sends prepared request.
     *
     * @return filled {@link HttpResponse}
     * @throws IOException in case of errors occurred during opening and configuring of connection or sending it
     */
    public HttpResponse send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        setConnectionParams(connection);
        // Only requests built with withData write a body. Closing the stream ends the upload
        // before the connection is wrapped in the response.
        if (data != null) {
            try (OutputStream os = connection.getOutputStream()) {
                os.write(data);
            }
        }
        return new HttpResponse(connection);
    }

    private void setConnectionParams(HttpURLConnection connection) throws ProtocolException {
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(method.name());
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        // Extra headers are set after the default User-Agent, so a caller-supplied User-Agent
        // replaces it.
        for (Map.Entry<String, String> property : additionalRequestProperties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }

    /**
     * The builder of this request class.
     */
    public static class Builder {

        private URL url;
        /**
         * This map is handed to each built request without copying. Changing the builder after
         * build() therefore also changes the headers of requests it has already built.
         */
        private final Map<String, String> properties = new HashMap<>(2);
        private byte[] data;
        private HttpMethod method = HttpMethod.GET;
        /**
         * Default of 15 000 ms, used as both the connect timeout and the read timeout.
         */
        private int timeout = 15_000;

        public Builder toUrl(@NotNull URL url) {
            this.url = url;
            return this;
        }

        public Builder method(@NotNull HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder withData(@NotNull String data) {
            // Encodes with the platform default charset.
            this.data = data.getBytes();
            return this;
        }

        public Builder withProperties(@NotNull Map<String, String> properties) {
            this.properties.putAll(properties);
            return this;
        }

        public Builder addProperty(@NotNull String property, String value) {
            this.properties.put(property, value);
            return this;
        }

        public Builder withTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Creates new request. If the url is not set, {@link NullPointerException} is thrown.
         *
         * @return created request
         */
        public HttpRequest build() {
            return new HttpRequest(url, method, data, timeout, properties);
        }
    }

    /**
     * All available http methods.
     */
    public enum HttpMethod {

        GET,
        POST,
        PUT,
        PATCH,
        DELETE,
        HEAD,
        OPTIONS,
        TRACE
    }
}
