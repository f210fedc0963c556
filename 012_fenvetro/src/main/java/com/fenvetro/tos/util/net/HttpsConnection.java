package com.fenvetro.tos.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTPS connections of the client.
 */
public class HttpsConnection {
    private static final String PROTOCOLS_PROPERTY = "https.protocols";
    private static final String PROTOCOLS = "TLSv1.2,TLSv1.3";

    private HttpsConnection() {
    }

    private String address;
    private HttpURLConnection connection;

    /**
     * A connection to the address; {@link #connect} opens it.
     */
    public HttpsConnection(String address) {
        this.address = address;
    }

    public void connect() throws IOException {
        init();
        connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.connect();
    }

    /**
     * Posts the request, form-encoded, and returns the response body.
     */
    public String send(String request) throws IOException {
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Makes the JDK's https connections use TLS 1.2 or later, unless the https.protocols system
     * property already says otherwise. Call it before the first https connection opens.
     */
    public static void init() {
        if (System.getProperty(PROTOCOLS_PROPERTY) == null)
            System.setProperty(PROTOCOLS_PROPERTY, PROTOCOLS);
    }
}
