package com.fenvetro.ssl;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The stream handler the client hands to its https URLs: it opens them with the JDK's https
 * support, so they use the default SSL settings of this process.
 */
public class TosHttpsHandler extends URLStreamHandler {
    public static final TosHttpsHandler INSTANCE = new TosHttpsHandler();

    private TosHttpsHandler() {
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL(url.toExternalForm()).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return new URL(url.toExternalForm()).openConnection(proxy);
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
