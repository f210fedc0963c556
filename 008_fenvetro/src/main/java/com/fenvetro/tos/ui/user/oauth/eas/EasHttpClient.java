/*
 * Sends one form-encoded POST and returns the response body as text. The static send opens the
 * connection and wraps it in an instance, so try-with-resources disconnects it when done. The
 * instance send sets the method and headers, writes the body as UTF-8, then reads every response
 * line. The Header enum supplies the fixed request headers.
 */
package com.fenvetro.tos.ui.user.oauth.eas;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class EasHttpClient implements AutoCloseable {
    private static final String REQUEST_METHOD = "POST";
    private static final String LINES_SEPARATOR = "\n";

    private final HttpURLConnection connection;

    private EasHttpClient(@NotNull HttpURLConnection connection) {
        this.connection = connection;
    }

    @NotNull
    public static String send(@NotNull String url, @NotNull String data) throws IOException {
        // The cast holds for http and https URLs; other protocols give a connection of another
        // type and the cast throws.
        try (EasHttpClient connection = new EasHttpClient((HttpURLConnection) new URL(url).openConnection())) {
            return connection.send(data);
        }
    }

    @NotNull
    private String send(@NotNull String data) throws IOException {
        // Output mode, method and headers must all be set before getOutputStream connects; once
        // connected they can no longer be changed.
        connection.setDoOutput(true);
        connection.setRequestMethod(REQUEST_METHOD);
        Header.acceptAll(connection);
        try (DataOutputStream output = new DataOutputStream(connection.getOutputStream())) {
            output.write(data.getBytes(StandardCharsets.UTF_8));
        }
        List<String> lines = new ArrayList<>();
        // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx statuses, so an
        // error body is never returned from here. The bytes are decoded with the platform default
        // charset.
        try (BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            for (String line = input.readLine(); line != null; line = input.readLine()) {
                lines.add(line);
            }
        }
        // readLine drops line terminators, so "\r\n" comes back as "\n" and a trailing newline is
        // lost.
        return String.join(LINES_SEPARATOR, lines);
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    /**
     * Each constant is one request header. acceptAll sets them in declaration order, and
     * setRequestProperty replaces any earlier value for the same key.
     */
    private enum Header {
        USER_AGENT("User-Agent", "Mozilla/5.0"),
        CONTENT_TYPE("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"),
        ACCEPT("Accept", "application/json");

        private final String key;
        private final String value;

        Header(@NotNull String key, @NotNull String value) {
            this.key = key;
            this.value = value;
        }

        void accept(@NotNull HttpURLConnection connection) {
            connection.setRequestProperty(key, value);
        }

        static void acceptAll(@NotNull HttpURLConnection connection) {
            for (Header header : values()) {
                header.accept(connection);
            }
        }
    }
}
