// Stand-in for the chart engine (com.fenvetro.toschart): the component of a chart, holding its
// chart panel.
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.core.runtime.ChartDataState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JPanel;

public class ChartView extends JPanel {
    private final ChartPanel chartPanel = new ChartPanel();
    private final List<Consumer<ChartDataState>> dataStateListeners = new CopyOnWriteArrayList<>();
    private volatile ChartDataState dataState = ChartDataState.empty();
    private StylePanel managePanel;

    public ChartView(Component allSubgraphsPanel) {
        super(new BorderLayout());
        chartPanel.add(allSubgraphsPanel, BorderLayout.CENTER);
        add(chartPanel, BorderLayout.CENTER);
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    /**
     * The panel of the chart's style controls, which the host program places.
     */
    public StylePanel getManagePanel() {
        return managePanel;
    }

    public void setManagePanel(StylePanel managePanel) {
        this.managePanel = managePanel;
    }
    /**
     * Tells the listener whether the chart has data, now and each time that changes.
     */
    public void addDataStateListener(Consumer<ChartDataState> listener) {
        dataStateListeners.add(listener);
        listener.accept(dataState);
    }

    public void fireDataStateChanged(ChartDataState state) {
        dataState = state;
        for (Consumer<ChartDataState> listener : dataStateListeners) {
            listener.accept(state);
        }
    }
}
