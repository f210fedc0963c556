package com.fenvetro.ssl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The stream handler the client hands to its https URLs: it opens them with the JDK's https
 * support, so they use the default SSL settings of this process.
 */
public class TosHttpsHandler extends URLStreamHandler {
    /**
     * An https URL made with the JDK's own handler when this class loads, before
     * {@link UrlStreamHandlerFactoryInstaller} hands https to this handler. URLs made against it
     * keep that handler, so opening them does not come back here.
     */
    private static final URL JDK_HTTPS = jdkHttpsUrl();
    public static final TosHttpsHandler INSTANCE = new TosHttpsHandler();

    private TosHttpsHandler() {
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL(JDK_HTTPS, url.toExternalForm()).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return new URL(JDK_HTTPS, url.toExternalForm()).openConnection(proxy);
    }

    private static URL jdkHttpsUrl() {
        try {
            return new URL("https://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
