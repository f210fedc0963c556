// Stand-in for com.teamdev.jxbrowser.net.Network of the outside embedded browser, which no registry
// serves.
package com.teamdev.jxbrowser.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The network callbacks of an engine, one for each callback type.
 */
public final class Network {

    private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();

    /**
     * Sets the callback of the type, replacing the one set before.
     */
    public <T> void set(Class<T> type, T callback) {
        callbacks.put(type, callback);
    }
}
