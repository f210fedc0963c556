package com.fenvetro.ssl;

import java.net.URL;
import java.net.URLStreamHandler;

/**
 * Installs the client's URL stream handler factory, once per process: https URLs get the client's
 * {@link TosHttpsHandler}, every other protocol keeps the JDK's own handler.
 */
public final class UrlStreamHandlerFactoryInstaller {

    private static boolean installed;

    private UrlStreamHandlerFactoryInstaller() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        // Taken before the factory is set, so the handler's class is loaded while https still
        // has the JDK's handler, which the handler opens its connections with.
        URLStreamHandler httpsHandler = TosHttpsHandler.INSTANCE;
        URL.setURLStreamHandlerFactory(protocol -> "https".equalsIgnoreCase(protocol) ? httpsHandler : null);
        installed = true;
    }
}
