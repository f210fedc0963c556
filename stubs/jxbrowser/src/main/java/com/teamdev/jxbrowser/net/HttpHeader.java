// Stand-in for com.teamdev.jxbrowser.net.HttpHeader of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.net;

/**
 * One HTTP header of a request or a response.
 */
public final class HttpHeader {

    private final String name;
    private final String value;

    private HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static HttpHeader of(String name, String value) {
        return new HttpHeader(name, value);
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
