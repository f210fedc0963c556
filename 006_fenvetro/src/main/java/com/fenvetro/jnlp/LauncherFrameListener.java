package com.fenvetro.jnlp;

/**
 * Receives the user's actions in the updater window. The launcher that shows the window hands it
 * in.
 */
public interface LauncherFrameListener {

    /**
     * The user pressed "Try Again" after a connection failure.
     *
     * @param proxy the proxy chosen in the window, or null for a direct connection
     */
    void retry(String proxy);
}
