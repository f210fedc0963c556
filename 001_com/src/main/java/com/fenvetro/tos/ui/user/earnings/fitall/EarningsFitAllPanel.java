/*
 * Builds the single-screen variant. All quarter charts share one grid row inside the layered pane,
 * with no scroll pane, so every quarter is visible at once. A click on a chart's quarter is passed
 * to the listener supplied at construction.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGridLayout;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsFitAllZoomAgent;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.facade.FitAllChart;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Implements a single screen view of an earnings fit all chart
 */
public class EarningsFitAllPanel extends BaseEarningsFitAllZoomPanel {

    /**
     * This allows to track which quarter has been clicked.
     */
    private final QuarterClickListener quarterClickListener; 
    
    /**
     * The listener is called on every quarter click, so it must not be null.
     */
    public EarningsFitAllPanel(ContextDescriptor cd, FitAllZoomModeModel model, 
        QuarterClickListener quarterClickListener) {
        super(cd, model);
        this.quarterClickListener = quarterClickListener;
    }

    @Override
    protected EarningsFitAllZoomAgent.Type getAgentType() {
        return EarningsFitAllZoomAgent.Type.FIT_ALL;
    }

    /**
     * No scrollbar under the charts, so the control panel adds no bottom gap.
     */
    @Override
    protected boolean hasHScrollbarOnCharts() {
        return false;
    }

    /**
     * Assigns both fields the base class uses for rebuilding. The layered pane itself becomes the
     * center component, so nothing scrolls.
     */
    @Override
    protected JComponent createCenterComponent() {
        chartsLayeredPane = createChartsLayeredPane();

        chartsContainer = UIName.set(new JPanel(new SeahorseGridLayout(1, 0, INTER_CHART_GAP, 0)),
            "EarningsFitAllPanel.1");
        chartsLayeredPane.add(chartsContainer, CHARTS_LAYER);

        return chartsLayeredPane;
    }

    /**
     * Adds the chart component directly; the grid layout decides its width.
     */
    @Override
    protected void addNewChartComponent(EarningsQuarter quarter, FitAllChart chart) {
        chartsContainer.add(chart.getChartComponent());
    }
    
    /**
     * Replaces the base class's no-op with a call to the listener.
     */
    @Override
    protected void quarterClicked(EarningsQuarter quarter) {
        quarterClickListener.quarterClicked(quarter);
    }
    
    public interface QuarterClickListener {
        void quarterClicked(EarningsQuarter quarter);
    }
}
