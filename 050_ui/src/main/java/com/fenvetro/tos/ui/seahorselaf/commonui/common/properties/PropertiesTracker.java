/*
 * Applies a fixed list of trackers to a component, calling each in constructor order on install
 * and on uninstall.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.common.properties;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

/**
 * Properties tracker container
 *
 */
public class PropertiesTracker {

    private final List<Tracker> trackers;

    public PropertiesTracker(Collection<Tracker> trackers) {
        // List.copyOf makes an immutable copy, so later changes to the caller's collection have no
        // effect, and null elements throw.
        this.trackers = List.copyOf(trackers);
    }

    public void install(JComponent component) {
        for (Tracker tracker : trackers) {
            tracker.install(component);
        }
    }

    public void uninstall(JComponent component) {
        for (Tracker tracker : trackers) {
            tracker.uninstall(component);
        }
    }

}
