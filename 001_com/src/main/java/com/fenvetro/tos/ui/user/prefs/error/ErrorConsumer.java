package com.fenvetro.tos.ui.user.prefs.error;

/**
 * Implementation of this interface receives notifications
 * from property managers about changes of error state of
 * panels that contain them.
 */
public interface ErrorConsumer {
    /**
     * Called to notify the recipient of changes of panel error state.
     *
     * @param errorOccured {@code true}: panel has error condition
     *                     {@code false}: otherwise
     */
    void errorOccured(boolean errorOccured);
}
