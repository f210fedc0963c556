// Stand-in for the chart engine (com.fenvetro.toschart): how an economic data chart is painted,
// which can be changed.
package com.fenvetro.toschart.fred.ui.chart.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether recessions are shaded behind the series; listeners are told of each change.
 */
public class FredPaintingSettingsMutableModel {
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean showRecessions = true;

    public boolean isShowRecessions() {
        return showRecessions;
    }

    public void setShowRecessions(boolean showRecessions) {
        if (this.showRecessions != showRecessions) {
            this.showRecessions = showRecessions;
            listeners.forEach(Runnable::run);
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }
}
