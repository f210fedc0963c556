package com.fenvetro.tos.util.net;

/**
 * HTTPS connections of the client.
 */
public class HttpsConnection {
    private static final String PROTOCOLS_PROPERTY = "https.protocols";
    private static final String PROTOCOLS = "TLSv1.2,TLSv1.3";

    private HttpsConnection() {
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
