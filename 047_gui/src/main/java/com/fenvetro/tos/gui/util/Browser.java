package com.fenvetro.tos.gui.util;

import com.fenvetro.logging.Logging;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The <code>Browser</code> class provides API for opening the system default web browser via the provided URL.
 * User can register several "special" browsers that would suppress opening of the provided URLs.
 * A special browser implements {@link SpecialBrowser} interface and registers itself in
 * the {@link Browser} using {@link #registerSpecialBrowser(SpecialBrowser)}.
 */
public class Browser {
    private static final Logging log = Logging.getLogging(Browser.class);

    /**
     * Special browsers are asked in registration order, and the first one that consumes a URL
     * stops the search, so later ones never see it.
     */
    private static final List<SpecialBrowser> SPECIAL_BROWSERS = new ArrayList<>();

    /**
     * Registers a special browser.
     * @param browser the special browser
     */
    public static void registerSpecialBrowser(SpecialBrowser browser) {
        SPECIAL_BROWSERS.add(browser);
    }

    /**
     * Opens the system default web browser via the provided URL,
     * unless one of the registered special browsers consumes it.
     * @param url the URL
     */
    public static void openURL(String url) {
        // look for special browsers
        for (SpecialBrowser b : SPECIAL_BROWSERS) {
            // A consumed URL never reaches the system browser.
            if (b.consumeUrl(url)) {
                return;
            }
        }
        browse(url);
    }

    private static void browse(String url) {
        try {
            // A malformed URL or a failed launch is only logged and never reaches the caller.
            URI uri = new URI(url);
            Desktop.getDesktop().browse(uri);
        } catch (URISyntaxException | IOException e) {
            log.error("Exception on opening web browser for URL: " + url, e);
        }
    }
}
