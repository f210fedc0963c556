package com.fenvetro.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Reads the content that a URL names; closing it closes the connection's stream.
 */
public class URLInputStream extends FilterInputStream {
    /**
     * Opens the URL.
     *
     * @throws IOException when the URL is malformed or cannot be opened
     */
    public URLInputStream(String url) throws IOException {
        super(new URL(url).openStream());
    }
}
