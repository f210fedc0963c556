/*
 * Holds shared HTTP method names and sizes, and applies one timeout to both the connect and read
 * phases of a URLConnection, returning it for chaining.
 */
package com.fenvetro.tos.util.net;

import java.net.URLConnection;

public class NetworkUtil {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    /**
     * This is in milliseconds, as URLConnection expects, so 60 seconds.
     */
    public static final int SOCKET_TIMEOUT = 60_000;
    public static final int READ_BUFFER_SIZE = 32_768;

    private NetworkUtil() {
        // static class
    }
    
    public static URLConnection setTimeout(URLConnection urlConnection) {
        return setTimeout(urlConnection, SOCKET_TIMEOUT);
    }

    /**
     * Zero means no timeout, and a negative value makes URLConnection throw
     * IllegalArgumentException.
     */
    public static URLConnection setTimeout(URLConnection urlConnection, int timeout) {
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        return urlConnection;
    }
}
