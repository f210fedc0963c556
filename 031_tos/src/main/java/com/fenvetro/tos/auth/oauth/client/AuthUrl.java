package com.fenvetro.tos.auth.oauth.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Address of an OAuth server endpoint, opened as an HTTP(S) connection.
 */
public class AuthUrl {
    private final URL url;

    /**
     * @throws MalformedURLException when the address is not a valid URL
     */
    public AuthUrl(String address) throws MalformedURLException {
        url = new URL(address);
    }

    public HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
