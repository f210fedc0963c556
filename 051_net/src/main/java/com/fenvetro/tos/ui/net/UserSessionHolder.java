package com.fenvetro.tos.ui.net;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.threads.Threads;

import org.jetbrains.annotations.Nullable;

/**
 * Logged-in user session.
 */
public final class UserSessionHolder {
    /**
     * A property key to get the session id on a UI thread.
     */
    public static final PropertyKey<String> KEY = new PropertyKey<>(String.class);

    private UserSessionHolder() {
        // Do nothing
    }

    public static void init(ContextDescriptor cd) {
        cd.bind(KEY);
    }

    /**
     * Callers may pass null; the key is updated later on the UI thread after init has bound it.
     */
    public static void notifySessionChanged(ContextDescriptor cd, @Nullable String sessionId) {
        Threads.invokeLater(() -> KEY.setValue(cd, sessionId));
    }
}
