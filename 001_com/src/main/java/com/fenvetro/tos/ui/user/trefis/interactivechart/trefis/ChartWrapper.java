/*
 * Panel that puts a DriverChartPanel in BorderLayout's center, so the chart fills the whole area.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class ChartWrapper extends JPanel {

    ChartWrapper() {
        super(new BorderLayout());
    }

    void setComponent(DriverChartPanel chartPanel) {
        add(chartPanel, BorderLayout.CENTER);
    }
}
