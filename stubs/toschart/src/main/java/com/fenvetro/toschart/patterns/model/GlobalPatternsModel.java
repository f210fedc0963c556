// Stand-in for the chart engine (com.fenvetro.toschart): the pattern settings shared by all charts.
package com.fenvetro.toschart.patterns.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pattern settings that every chart shares, with the listeners told when they change. The
 * listeners are not part of the stored settings.
 */
public class GlobalPatternsModel {
    private final transient List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Told when the shared pattern settings change.
     */
    public interface Listener {
        void modelChanged(GlobalPatternsModel model);
    }
}
