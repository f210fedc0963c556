// Stand-in for com.teamdev.jxbrowser.cookie.CookieStore of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.cookie;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cookies of an engine. The stand-in keeps them in memory for the life of the engine.
 */
public final class CookieStore {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /**
     * Adds the cookie, replacing one with the same domain, path and name.
     */
    public synchronized void set(Cookie cookie) {
        cookies.put(cookie.key(), cookie);
    }

    /**
     * Writes the cookies set so far to the store. The stand-in's store is the memory the cookies
     * are already in, so there is nothing more to write.
     */
    public synchronized void persist() {
    }
}
