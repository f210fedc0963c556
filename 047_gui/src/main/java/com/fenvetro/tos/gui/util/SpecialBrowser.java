package com.fenvetro.tos.gui.util;

/**
 * @see Browser
 */
public interface SpecialBrowser {
    /**
     * Consumes the provided URL.
     * @param url the URL
     * @return <code>true</code> if the provided URL was consumed and should not be provided to any other browser
     */
    boolean consumeUrl(String url);
}
