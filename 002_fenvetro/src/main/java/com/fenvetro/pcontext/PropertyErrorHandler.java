/*
 * Holds a replaceable, shared handler that logs failures from key comparison and listener
 * notification under the PropertyContext logger. getInstance creates a default handler on first
 * use, and setInstance swaps it.
 */
package com.fenvetro.pcontext;

import com.fenvetro.logging.Logging;

/**
 * Handles errors thrown by {@link PropertyKey#shallFire} and {@link PropertyListener#propertyFired}.
 */
public class PropertyErrorHandler {
    private static volatile PropertyErrorHandler instance;

    public static PropertyErrorHandler getInstance() {
        // Reads the volatile field once into a local; concurrent first calls may each create a
        // default handler, and the last write is kept.
        PropertyErrorHandler handler = instance;
        if (handler == null)
            instance = handler = new PropertyErrorHandler();
        return handler;
    }

    /**
     * Passing null makes the next getInstance call create a new default handler.
     */
    public static void setInstance(PropertyErrorHandler handler) {
        instance = handler;
    }

    public void handleKeyError(PropertyKey<?> key, Object old_value, Object new_value, Throwable t) {
        Logging.getLogging(PropertyContext.class).error("Error in PropertyKey.shallFire() for key " + key +
                ", old value " + old_value + ", new value " + new_value, t);
    }

    public void handleListenerError(PropertyKey<?> key, PropertyListener listener, Throwable t) {
        Logging.getLogging(PropertyContext.class).error("Error in PropertyListener.propertyFired() for key " + key +
                ", listener " + listener, t);
    }
}
