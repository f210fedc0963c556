package com.fenvetro.tos.ui.user.config;

/**
 * Both hooks are no-ops by default, so implementers override only the direction they need.
 */
public interface Configurable {

    /**
     * Store data in volatile {@code Preferences node}
     * @param node
     */
    default void storeConfiguration(Preferences node) {}

    /**
     * Load data from config layout
     * @param node volatile {@code Preferences node}
     */
    default void loadConfiguration(Preferences node) {}

}
