// Stand-in for com.teamdev.jxbrowser.net.UrlRequest of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.net;

/**
 * A request the browser is about to send.
 */
public final class UrlRequest {

    private final String url;
    private final String method;

    public UrlRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    /**
     * The HTTP method, such as "GET" or "POST".
     */
    public String method() {
        return method;
    }
}
