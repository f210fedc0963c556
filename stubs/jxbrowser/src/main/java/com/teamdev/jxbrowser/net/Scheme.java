// Stand-in for com.teamdev.jxbrowser.net.Scheme of the outside embedded browser, which no registry
// serves.
package com.teamdev.jxbrowser.net;

import java.util.Locale;

/**
 * A URL scheme, such as "https". Schemes are equal when their names are equal ignoring case.
 */
public final class Scheme {

    public static final Scheme HTTP = of("http");
    public static final Scheme HTTPS = of("https");

    private final String name;

    private Scheme(String name) {
        this.name = name.toLowerCase(Locale.ROOT);
    }

    public static Scheme of(String name) {
        return new Scheme(name);
    }

    /**
     * The scheme of the URL, or null when the URL has none.
     */
    public static Scheme ofUrl(String url) {
        int colon = url.indexOf(':');
        return colon > 0 ? of(url.substring(0, colon)) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scheme && ((Scheme) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
