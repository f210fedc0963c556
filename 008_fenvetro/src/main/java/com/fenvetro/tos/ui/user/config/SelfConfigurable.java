package com.fenvetro.tos.ui.user.config;

/**
 * <p>Marker for components that need access to their own {@link Preferences} node.</p>
 */
public interface SelfConfigurable {

}
