package com.fenvetro.tos.ui.user.config;

import org.jetbrains.annotations.NonNls;

public interface ConfigurableLayout extends Configurable {

    default void configure(Preferences node) {}

    /**
     * Returns the layout to its initial state; does nothing unless overridden.
     */
    default void reset() {}

    /**
     * Used as the child node name in the preferences tree and as the base of the context name.
     */
    @NonNls
    String getLayoutName();

}
