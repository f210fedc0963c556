package com.fenvetro.tos.ui.net;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.threads.Threads;

import java.util.Map;

/**
 * Session attributes from server.
 */
public class SessionAttributesHolder {
    /**
     * A property key to get session properties on a UI thread.
     */
    public static final PropertyKey<Map<String, String>> SESSION_ATTRIBUTES = new PropertyKey<>();

    private SessionAttributesHolder() {
        // Do nothing
    }

    public static void init(ContextDescriptor cd) {
        cd.bind(SESSION_ATTRIBUTES);
    }

    /**
     * The value is set later on the UI thread; init must have bound the key first.
     */
    public static void notifySessionAttributes(ContextDescriptor cd, Map<String, String> attributes) {
        Threads.invokeLater(() -> SESSION_ATTRIBUTES.setValue(cd, attributes));
    }
}
