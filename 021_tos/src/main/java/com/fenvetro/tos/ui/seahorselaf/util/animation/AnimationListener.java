/*
 * Gets a progress fraction each tick; completed defaults to doing nothing.
 */
package com.fenvetro.tos.ui.seahorselaf.util.animation;

public interface AnimationListener {
    void progress(double pos);

    default void completed() { };
}
