// Stand-in for the chart engine (com.fenvetro.toschart): the panel holding a chart's areas.
package com.fenvetro.toschart.control;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The panel that holds the areas of a chart.
 */
public class ChartPanel extends JPanel {
    public ChartPanel() {
        super(new BorderLayout());
    }
}
